/*
 * Dagger members injector for NationalFragment: create wraps an ApiService provider, and
 * injectMembers asks that provider for an instance on each call and writes it into the fragment's
 * apiService field through the static injectApiService, which can also be called on its own to set
 * that field directly.
 */
package com.obrazo.ui.fragments;

import com.obrazo.networking.ApiService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class NationalFragment_MembersInjector implements MembersInjector<NationalFragment> {
  public final Provider<ApiService> apiServiceProvider;

  public NationalFragment_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<NationalFragment> create(Provider<ApiService> apiServiceProvider) {
    return new NationalFragment_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(NationalFragment instance) {
    injectApiService(instance, apiServiceProvider.get());
  }

  @InjectedFieldSignature("com.obrazo.ui.fragments.NationalFragment.apiService")
  public static void injectApiService(NationalFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
