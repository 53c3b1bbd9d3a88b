/*
 * Factory<Authenticator> that calls ApiModule.authenticator on every get() without caching, so
 * each call yields a new TokenAuthenticator. checkNotNull throws NullPointerException with its
 * message if the module returns null.
 */
package com.obrazo.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Authenticator;

public final class ApiModule_ProvideAuthenticatorFactory implements Factory<Authenticator> {
  public final ApiModule module;

  public ApiModule_ProvideAuthenticatorFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public Authenticator get() {
    return provideAuthenticator(module);
  }

  public static ApiModule_ProvideAuthenticatorFactory create(ApiModule module) {
    return new ApiModule_ProvideAuthenticatorFactory(module);
  }

  public static Authenticator provideAuthenticator(ApiModule instance) {
    return Preconditions.checkNotNull(instance.authenticator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
