/*
 * Supplies ReviewsActivity with its ApiService. create wraps a provider, and injectMembers takes
 * an instance from it and assigns it straight to the activity's public apiService field.
 */
package com.obrazo.ui.activities;

import com.obrazo.networking.ApiService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ReviewsActivity_MembersInjector implements MembersInjector<ReviewsActivity> {
  public final Provider<ApiService> apiServiceProvider;

  public ReviewsActivity_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ReviewsActivity> create(Provider<ApiService> apiServiceProvider) {
    return new ReviewsActivity_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(ReviewsActivity instance) {
    // Calls get() on the provider once for each injection, so whether activities share one
    // instance depends on the provider.
    injectApiService(instance, apiServiceProvider.get());
  }

  @InjectedFieldSignature("com.obrazo.ui.activities.ReviewsActivity.apiService")
  public static void injectApiService(ReviewsActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
