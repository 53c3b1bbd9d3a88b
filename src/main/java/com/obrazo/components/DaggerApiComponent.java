/*
 * Implements ApiComponent by wiring ApiModule's factories into cached providers and using them to
 * fill the ApiService field of each supported screen. The Builder takes the one required ApiModule
 * and constructs the component, and the constructor immediately builds the provider chain. The
 * chain builds trust manager, socket factory, connection specs, token interceptor and
 * authenticator, then the OkHttpClient from those five, then ApiService from the client. Each
 * inject overload hands its screen to a typed helper that sets the field through that screen's
 * members injector.
 */
package com.obrazo.components;

import com.obrazo.modules.ApiModule;
import com.obrazo.modules.ApiModule_ProvideApiServiceFactory;
import com.obrazo.modules.ApiModule_ProvideAuthenticatorFactory;
import com.obrazo.modules.ApiModule_ProvideConnectionSpecFactory;
import com.obrazo.modules.ApiModule_ProvideOkHttpClientFactory;
import com.obrazo.modules.ApiModule_ProvideSSLSocketFactoryFactory;
import com.obrazo.modules.ApiModule_ProvideTokenAuthorizationInterceptorFactory;
import com.obrazo.modules.ApiModule_ProvideX509TrustManagerFactory;
import com.obrazo.networking.ApiService;
import com.obrazo.ui.activities.AboutActivity;
import com.obrazo.ui.activities.AboutActivity_MembersInjector;
import com.obrazo.ui.activities.ConnectionTestActivity;
import com.obrazo.ui.activities.ConnectionTestActivity_MembersInjector;
import com.obrazo.ui.activities.ContactActivity;
import com.obrazo.ui.activities.ContactActivity_MembersInjector;
import com.obrazo.ui.activities.MainActivity;
import com.obrazo.ui.activities.MainActivity_MembersInjector;
import com.obrazo.ui.activities.MyNetworkQualityActivity;
import com.obrazo.ui.activities.MyNetworkQualityActivity_MembersInjector;
import com.obrazo.ui.activities.RateActivity;
import com.obrazo.ui.activities.RateActivity_MembersInjector;
import com.obrazo.ui.activities.ReviewsActivity;
import com.obrazo.ui.activities.ReviewsActivity_MembersInjector;
import com.obrazo.ui.activities.SendReviewActivity;
import com.obrazo.ui.activities.SendReviewActivity_MembersInjector;
import com.obrazo.ui.fragments.NationalFragment;
import com.obrazo.ui.fragments.NationalFragment_MembersInjector;
import com.obrazo.ui.fragments.ReviewsFragment;
import com.obrazo.ui.fragments.ReviewsFragment_MembersInjector;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerApiComponent implements ApiComponent {
  // Each provider field below is assigned once in initialize and then only read by the inject
  // helpers.
  public Provider<Interceptor> provideTokenAuthorizationInterceptorProvider;

  public Provider<Authenticator> provideAuthenticatorProvider;

  public Provider<SSLSocketFactory> provideSSLSocketFactoryProvider;

  public Provider<X509TrustManager> provideX509TrustManagerProvider;

  public Provider<List<ConnectionSpec>> provideConnectionSpecProvider;

  public Provider<OkHttpClient> provideOkHttpClientProvider;

  public Provider<ApiService> provideApiServiceProvider;

  // Calling this directly skips the builder's null checks, so a null module would only fail later
  // inside the factories.
  public DaggerApiComponent(ApiModule apiModuleParam) {

    initialize(apiModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Order matters: the OkHttpClient factory captures the five provider fields above it and the
  // ApiService factory captures the client provider, so moving either line earlier would hand them
  // null providers. DoubleCheck makes each provider create its object on the first get() and
  // return that same cached instance afterwards.
  public final void initialize(final ApiModule apiModuleParam) {
    this.provideTokenAuthorizationInterceptorProvider = DoubleCheck.provider(ApiModule_ProvideTokenAuthorizationInterceptorFactory.create(apiModuleParam));
    this.provideAuthenticatorProvider = DoubleCheck.provider(ApiModule_ProvideAuthenticatorFactory.create(apiModuleParam));
    this.provideSSLSocketFactoryProvider = DoubleCheck.provider(ApiModule_ProvideSSLSocketFactoryFactory.create(apiModuleParam));
    this.provideX509TrustManagerProvider = DoubleCheck.provider(ApiModule_ProvideX509TrustManagerFactory.create(apiModuleParam));
    this.provideConnectionSpecProvider = DoubleCheck.provider(ApiModule_ProvideConnectionSpecFactory.create(apiModuleParam));
    this.provideOkHttpClientProvider = DoubleCheck.provider(ApiModule_ProvideOkHttpClientFactory.create(apiModuleParam, provideTokenAuthorizationInterceptorProvider, provideAuthenticatorProvider, provideSSLSocketFactoryProvider, provideX509TrustManagerProvider, provideConnectionSpecProvider));
    this.provideApiServiceProvider = DoubleCheck.provider(ApiModule_ProvideApiServiceFactory.create(apiModuleParam, provideOkHttpClientProvider));
  }

  // The overloads only delegate; the typed helpers below do the field injection.
  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(SendReviewActivity activity) {
    injectSendReviewActivity(activity);
  }

  @Override
  public void inject(RateActivity activity) {
    injectRateActivity(activity);
  }

  @Override
  public void inject(NationalFragment fragment) {
    injectNationalFragment(fragment);
  }

  @Override
  public void inject(ReviewsFragment fragment) {
    injectReviewsFragment(fragment);
  }

  @Override
  public void inject(ReviewsActivity activity) {
    injectReviewsActivity(activity);
  }

  @Override
  public void inject(AboutActivity activity) {
    injectAboutActivity(activity);
  }

  @Override
  public void inject(ContactActivity activity) {
    injectContactActivity(activity);
  }

  @Override
  public void inject(MyNetworkQualityActivity activity) {
    injectMyNetworkQualityActivity(activity);
  }

  @Override
  public void inject(ConnectionTestActivity activity) {
    injectConnectionTestActivity(activity);
  }

  // Returns the same instance it was given, so callers may ignore the result.
  @CanIgnoreReturnValue
  public final MainActivity injectMainActivity(MainActivity instance) {
    // The first get() on any helper builds the whole chain from trust manager to ApiService; every
    // later screen receives that same cached ApiService.
    MainActivity_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final SendReviewActivity injectSendReviewActivity(SendReviewActivity instance) {
    SendReviewActivity_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final RateActivity injectRateActivity(RateActivity instance) {
    RateActivity_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final NationalFragment injectNationalFragment(NationalFragment instance) {
    NationalFragment_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final ReviewsFragment injectReviewsFragment(ReviewsFragment instance) {
    ReviewsFragment_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final ReviewsActivity injectReviewsActivity(ReviewsActivity instance) {
    ReviewsActivity_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final AboutActivity injectAboutActivity(AboutActivity instance) {
    AboutActivity_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final ContactActivity injectContactActivity(ContactActivity instance) {
    ContactActivity_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final MyNetworkQualityActivity injectMyNetworkQualityActivity(MyNetworkQualityActivity instance) {
    MyNetworkQualityActivity_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  public final ConnectionTestActivity injectConnectionTestActivity(ConnectionTestActivity instance) {
    ConnectionTestActivity_MembersInjector.injectApiService(instance, provideApiServiceProvider.get());
    return instance;
  }

  // The module is the only required input; build() constructs the component with it.
  public static final class Builder {
    public ApiModule apiModule;

    public Builder() {
    }

    public Builder apiModule(ApiModule apiModule) {
      // A null module throws NullPointerException here rather than at build time.
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public ApiComponent build() {
      // Throws IllegalStateException if apiModule(...) was never called before build().
      Preconditions.checkBuilderRequirement(apiModule, ApiModule.class);
      return new DaggerApiComponent(apiModule);
    }
  }
}
