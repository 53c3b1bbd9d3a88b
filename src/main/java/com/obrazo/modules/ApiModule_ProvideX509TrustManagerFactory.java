/*
 * Factory<X509TrustManager> whose get() calls ApiModule.x509TrustManager anew each time. That
 * method returns null when constructing the trust manager throws, and checkNotNull then raises
 * NullPointerException with its message rather than passing null on.
 */
package com.obrazo.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.net.ssl.X509TrustManager;

public final class ApiModule_ProvideX509TrustManagerFactory implements Factory<X509TrustManager> {
  public final ApiModule module;

  public ApiModule_ProvideX509TrustManagerFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public X509TrustManager get() {
    return provideX509TrustManager(module);
  }

  public static ApiModule_ProvideX509TrustManagerFactory create(ApiModule module) {
    return new ApiModule_ProvideX509TrustManagerFactory(module);
  }

  public static X509TrustManager provideX509TrustManager(ApiModule instance) {
    return Preconditions.checkNotNull(instance.x509TrustManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
