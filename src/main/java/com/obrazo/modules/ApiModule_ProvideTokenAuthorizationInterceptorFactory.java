/*
 * Factory<Interceptor> for the token interceptor: get() calls ApiModule.tokenInterceptor, which
 * returns a method reference to the static addAuthorizationHeader, so every instance behaves the
 * same. The @Named qualifier lives on the module method, not here. checkNotNull throws
 * NullPointerException with its message if the module returns null.
 */
package com.obrazo.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class ApiModule_ProvideTokenAuthorizationInterceptorFactory implements Factory<Interceptor> {
  public final ApiModule module;

  public ApiModule_ProvideTokenAuthorizationInterceptorFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public Interceptor get() {
    return provideTokenAuthorizationInterceptor(module);
  }

  public static ApiModule_ProvideTokenAuthorizationInterceptorFactory create(ApiModule module) {
    return new ApiModule_ProvideTokenAuthorizationInterceptorFactory(module);
  }

  public static Interceptor provideTokenAuthorizationInterceptor(ApiModule instance) {
    return Preconditions.checkNotNull(instance.tokenInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
