/*
 * Fills the apiService field of a ContactActivity. The constructor and create only keep the
 * provider, and each injectMembers call takes one ApiService from it and passes it to the static
 * injectApiService, which assigns the field directly.
 */
package com.obrazo.ui.activities;

import com.obrazo.networking.ApiService;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContactActivity_MembersInjector implements MembersInjector<ContactActivity> {
  public final Provider<ApiService> apiServiceProvider;

  public ContactActivity_MembersInjector(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<ContactActivity> create(
      Provider<ApiService> apiServiceProvider) {
    return new ContactActivity_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(ContactActivity instance) {
    // The provider is asked again on every call, so whether instances are shared depends on it.
    injectApiService(instance, apiServiceProvider.get());
  }

  @InjectedFieldSignature("com.obrazo.ui.activities.ContactActivity.apiService")
  public static void injectApiService(ContactActivity instance, ApiService apiService) {
    instance.apiService = apiService;
  }
}
