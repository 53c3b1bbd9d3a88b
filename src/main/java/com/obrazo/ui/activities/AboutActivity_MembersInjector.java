package com.obrazo.ui.activities;

import com.obrazo.networking.ApiService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Dagger members injector that sets AboutActivity.apiService. A value is fetched from the
 * provider on every injectMembers call, so sharing is decided by the provider's scope.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AboutActivity_MembersInjector implements MembersInjector<AboutActivity> {
  public final Provider<ApiService> apiServiceProvider;

  public AboutActivity_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<AboutActivity> create(
      Provider<ApiService> apiServiceProvider) {
    return new AboutActivity_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(AboutActivity instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  @InjectedFieldSignature("com.obrazo.ui.activities.AboutActivity.apiService")
  public static void injectApiService(AboutActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
