/*
 * Puts an ApiService into a RateActivity. The provider given to create or the constructor is kept,
 * and each injectMembers call takes an instance from it and hands it to the static
 * injectApiService, which sets the activity's public field.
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
public final class RateActivity_MembersInjector implements MembersInjector<RateActivity> {
  public final Provider<ApiService> apiServiceProvider;

  public RateActivity_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<RateActivity> create(Provider<ApiService> apiServiceProvider) {
    return new RateActivity_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(RateActivity instance) {
    // Each injection makes one get call, so whether repeated injections share an instance depends
    // on the provider.
    injectApiService(instance, apiServiceProvider.get());
  }

  @InjectedFieldSignature("com.obrazo.ui.activities.RateActivity.apiService")
  public static void injectApiService(RateActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
