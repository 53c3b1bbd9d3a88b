/*
 * Factory<OkHttpClient> that gathers the five inputs of ApiModule.okHttpClient from separate
 * providers and passes them to the module. get() calls every provider in argument order
 * (interceptor, authenticator, SSL socket factory, trust manager, specs) and then the module. It
 * keeps nothing, so each call yields a new client built from whatever those providers return at
 * that moment. The static provideOkHttpClient lets a caller skip the providers and pass ready
 * values. checkNotNull throws NullPointerException with its message if the module returns null.
 */
package com.obrazo.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class ApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  public final ApiModule module;

  public final Provider<Interceptor> interceptorProvider;

  public final Provider<Authenticator> authenticatorProvider;

  public final Provider<SSLSocketFactory> sslSocketFactoryProvider;

  /**
   * A null trust manager is passed straight through to okHttpClient; only the built client is
   * checked for null.
   */
  public final Provider<X509TrustManager> trustManagerProvider;

  public final Provider<List<ConnectionSpec>> connectionSpecsProvider;

  public ApiModule_ProvideOkHttpClientFactory(ApiModule module,
      Provider<Interceptor> interceptorProvider, Provider<Authenticator> authenticatorProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<X509TrustManager> trustManagerProvider,
      Provider<List<ConnectionSpec>> connectionSpecsProvider) {
    this.module = module;
    this.interceptorProvider = interceptorProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
    this.trustManagerProvider = trustManagerProvider;
    this.connectionSpecsProvider = connectionSpecsProvider;
  }

  @Override
  public OkHttpClient get() {
    // All five argument types differ, so each provider can only fill its own matching parameter of
    // okHttpClient.
    return provideOkHttpClient(module, interceptorProvider.get(), authenticatorProvider.get(), sslSocketFactoryProvider.get(), trustManagerProvider.get(), connectionSpecsProvider.get());
  }

  public static ApiModule_ProvideOkHttpClientFactory create(ApiModule module,
      Provider<Interceptor> interceptorProvider, Provider<Authenticator> authenticatorProvider,
      Provider<SSLSocketFactory> sslSocketFactoryProvider,
      Provider<X509TrustManager> trustManagerProvider,
      Provider<List<ConnectionSpec>> connectionSpecsProvider) {
    return new ApiModule_ProvideOkHttpClientFactory(module, interceptorProvider, authenticatorProvider, sslSocketFactoryProvider, trustManagerProvider, connectionSpecsProvider);
  }

  public static OkHttpClient provideOkHttpClient(ApiModule instance, Interceptor interceptor,
      Authenticator authenticator, SSLSocketFactory sslSocketFactory,
      X509TrustManager trustManager, List<ConnectionSpec> spec) {
    return Preconditions.checkNotNull(instance.okHttpClient(interceptor, authenticator, sslSocketFactory, trustManager, spec), "Cannot return null from a non-@Nullable @Provides method");
  }
}
