/*
 * Assigns the apiService field of a MainActivity. create and the constructor just store the
 * provider, and each injectMembers call fetches one ApiService from it and hands it to the static
 * injectApiService, which writes the field.
 */
package com.obrazo.ui.activities;

import com.obrazo.networking.ApiService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  public final Provider<ApiService> apiServiceProvider;

  public MainActivity_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<ApiService> apiServiceProvider) {
    return new MainActivity_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  @InjectedFieldSignature("com.obrazo.ui.activities.MainActivity.apiService")
  public static void injectApiService(MainActivity instance, ApiService apiService) {
    // The field is written from outside MainActivity, so it must stay non-private.
    instance.apiService = apiService;
  }
}
