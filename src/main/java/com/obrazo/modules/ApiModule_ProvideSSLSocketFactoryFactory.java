/*
 * Factory<SSLSocketFactory> whose get() calls ApiModule.sslSocketFactory each time, creating a new
 * TLS 1.2 context and wrapping factory on every call since nothing is cached here. checkNotNull
 * throws NullPointerException with its message if the module returns null.
 */
package com.obrazo.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.net.ssl.SSLSocketFactory;

public final class ApiModule_ProvideSSLSocketFactoryFactory implements Factory<SSLSocketFactory> {
  public final ApiModule module;

  public ApiModule_ProvideSSLSocketFactoryFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public SSLSocketFactory get() {
    return provideSSLSocketFactory(module);
  }

  public static ApiModule_ProvideSSLSocketFactoryFactory create(ApiModule module) {
    return new ApiModule_ProvideSSLSocketFactoryFactory(module);
  }

  public static SSLSocketFactory provideSSLSocketFactory(ApiModule instance) {
    return Preconditions.checkNotNull(instance.sslSocketFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
