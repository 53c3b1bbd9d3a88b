/*
 * Factory<ApiService> that wraps ApiModule.apiService: get() first asks clientProvider for an
 * OkHttpClient, then calls the module with it. get() keeps nothing, so each call builds a new
 * Retrofit service. A null from the module becomes a NullPointerException carrying the message
 * given to checkNotNull.
 */
package com.obrazo.modules;

import com.obrazo.networking.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApiModule_ProvideApiServiceFactory implements Factory<ApiService> {
  public final ApiModule module;

  public final Provider<OkHttpClient> clientProvider;

  public ApiModule_ProvideApiServiceFactory(ApiModule module,
      Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public ApiService get() {
    return provideApiService(module, clientProvider.get());
  }

  public static ApiModule_ProvideApiServiceFactory create(ApiModule module,
      Provider<OkHttpClient> clientProvider) {
    return new ApiModule_ProvideApiServiceFactory(module, clientProvider);
  }

  public static ApiService provideApiService(ApiModule instance, OkHttpClient client) {
    return Preconditions.checkNotNull(instance.apiService(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
