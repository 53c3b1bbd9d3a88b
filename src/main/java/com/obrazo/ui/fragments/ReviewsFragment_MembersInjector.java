/*
 * Puts an ApiService into the apiService field of a ReviewsFragment. create wraps a Provider, and
 * each injectMembers call gets one ApiService from it and hands it to injectApiService, which
 * writes the field directly.
 */
package com.obrazo.ui.fragments;

import com.obrazo.networking.ApiService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ReviewsFragment_MembersInjector implements MembersInjector<ReviewsFragment> {
  public final Provider<ApiService> apiServiceProvider;

  public ReviewsFragment_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ReviewsFragment> create(Provider<ApiService> apiServiceProvider) {
    return new ReviewsFragment_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(ReviewsFragment instance) {
    // get() is called once per injection, so whether fragments share an instance depends on the
    // provider's binding.
    injectApiService(instance, apiServiceProvider.get());
  }

  @InjectedFieldSignature("com.obrazo.ui.fragments.ReviewsFragment.apiService")
  public static void injectApiService(ReviewsFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
