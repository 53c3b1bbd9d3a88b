/*
 * Declares the dependency-injection component built from ApiModule, with one inject overload per
 * activity or fragment type that receives fields from it. A new screen needing injection must get
 * its own overload here and a matching implementation in the component class.
 */
package com.obrazo.components;

import com.obrazo.modules.ApiModule;
import com.obrazo.ui.activities.AboutActivity;
import com.obrazo.ui.activities.ConnectionTestActivity;
import com.obrazo.ui.activities.ContactActivity;
import com.obrazo.ui.activities.MainActivity;
import com.obrazo.ui.activities.MyNetworkQualityActivity;
import com.obrazo.ui.activities.RateActivity;
import com.obrazo.ui.activities.ReviewsActivity;
import com.obrazo.ui.activities.SendReviewActivity;
import com.obrazo.ui.fragments.NationalFragment;
import com.obrazo.ui.fragments.ReviewsFragment;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Singleton scope ties the module's scoped bindings to one component instance, so all injected
 * screens share them.
 */
@Singleton
@Component(modules = {ApiModule.class})
public interface ApiComponent {
    void inject(MainActivity activity);
    void inject(SendReviewActivity activity);
    void inject(RateActivity activity);
    void inject(NationalFragment fragment);
    void inject(ReviewsFragment fragment);
    void inject(ReviewsActivity activity);
    void inject(AboutActivity activity);
    void inject(ContactActivity activity);
    void inject(MyNetworkQualityActivity activity);
    void inject(ConnectionTestActivity activity);

}
