package com.obrazo.ui.activities;

import com.obrazo.networking.ApiService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Dagger members injector that sets ConnectionTestActivity.apiService. A value is fetched from
 * the provider on every injectMembers call, so sharing is decided by the provider's scope.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConnectionTestActivity_MembersInjector implements MembersInjector<ConnectionTestActivity> {
  public final Provider<ApiService> apiServiceProvider;

  public ConnectionTestActivity_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ConnectionTestActivity> create(
      Provider<ApiService> apiServiceProvider) {
    return new ConnectionTestActivity_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(ConnectionTestActivity instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  @InjectedFieldSignature("com.obrazo.ui.activities.ConnectionTestActivity.apiService")
  public static void injectApiService(ConnectionTestActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
