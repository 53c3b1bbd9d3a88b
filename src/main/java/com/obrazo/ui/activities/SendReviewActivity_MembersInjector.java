/*
 * Supplies SendReviewActivity with its ApiService. create wraps a provider, and injectMembers
 * takes an instance from it and writes it directly into the activity's public apiService field.
 */
package com.obrazo.ui.activities;

import com.obrazo.networking.ApiService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class SendReviewActivity_MembersInjector implements MembersInjector<SendReviewActivity> {
  public final Provider<ApiService> apiServiceProvider;

  public SendReviewActivity_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<SendReviewActivity> create(Provider<ApiService> apiServiceProvider) {
    return new SendReviewActivity_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(SendReviewActivity instance) {
    // Calls get() once per injection, so whether the instance is shared depends on how the
    // provider is scoped.
    injectApiService(instance, apiServiceProvider.get());
  }

  @InjectedFieldSignature("com.obrazo.ui.activities.SendReviewActivity.apiService")
  public static void injectApiService(SendReviewActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
