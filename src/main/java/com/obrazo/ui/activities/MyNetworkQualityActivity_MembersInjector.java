/*
 * Injects the ApiService dependency into a MyNetworkQualityActivity. The provider passed to create
 * or the constructor is kept, and every injectMembers call gets an ApiService from it and stores
 * it through the static injectApiService.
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
public final class MyNetworkQualityActivity_MembersInjector implements MembersInjector<MyNetworkQualityActivity> {
  public final Provider<ApiService> apiServiceProvider;

  public MyNetworkQualityActivity_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<MyNetworkQualityActivity> create(
      Provider<ApiService> apiServiceProvider) {
    return new MyNetworkQualityActivity_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(MyNetworkQualityActivity instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  @InjectedFieldSignature("com.obrazo.ui.activities.MyNetworkQualityActivity.apiService")
  public static void injectApiService(MyNetworkQualityActivity instance, ApiService apiService) {
    // injectApiService can also be called on its own to set the field without a provider. It
    // writes the field from this class, so the field must stay visible to the package.
    instance.apiService = apiService;
  }
}
