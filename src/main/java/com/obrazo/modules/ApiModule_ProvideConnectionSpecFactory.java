/*
 * Factory for the connection spec list: each get() calls ApiModule.connectionSpecs, which builds a
 * fresh three-entry list in preference order. checkNotNull throws NullPointerException with its
 * message if the module ever returns null.
 */
package com.obrazo.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import okhttp3.ConnectionSpec;

public final class ApiModule_ProvideConnectionSpecFactory implements Factory<List<ConnectionSpec>> {
  public final ApiModule module;

  public ApiModule_ProvideConnectionSpecFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public List<ConnectionSpec> get() {
    return provideConnectionSpec(module);
  }

  public static ApiModule_ProvideConnectionSpecFactory create(ApiModule module) {
    return new ApiModule_ProvideConnectionSpecFactory(module);
  }

  public static List<ConnectionSpec> provideConnectionSpec(ApiModule instance) {
    return Preconditions.checkNotNull(instance.connectionSpecs(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
