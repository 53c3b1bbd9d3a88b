/*
 * Puts an ApiService into the apiService field of a ScoreFragment. create wraps a Provider, and
 * each injectMembers call gets one ApiService from it and passes it to injectApiService, which
 * assigns the public field directly.
 */
package com.obrazo.ui.fragments;

import com.obrazo.networking.ApiService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class ScoreFragment_MembersInjector implements MembersInjector<ScoreFragment> {
  public final Provider<ApiService> apiServiceProvider;

  public ScoreFragment_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ScoreFragment> create(Provider<ApiService> apiServiceProvider) {
    return new ScoreFragment_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(ScoreFragment instance) {
    // get() runs on every injection, so instance sharing depends on how the provider is bound.
    injectApiService(instance, apiServiceProvider.get());
  }

  @InjectedFieldSignature("com.obrazo.ui.fragments.ScoreFragment.apiService")
  public static void injectApiService(ScoreFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
