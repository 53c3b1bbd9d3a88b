/*
 * Holds the content of one onboarding page: a title, a description, an image, three colour
 * resource ids and a centring flag. Lombok generates fluent accessors, such as page.title() rather
 * than getTitle(), along with equals, hashCode and toString. The Builder fills one instance field
 * by field.
 */
package com.obrazo.ui.onboarder;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One onboarding page: texts, image and colours. Colours are resource ids (@ColorRes), resolved
 * by OnboarderPagerAdapter and ColorsArrayBuilder. Built with OnboarderPage.Builder.
 */
@Data
@Accessors(fluent = true)
public class OnboarderPage {
    public String title;
    public String description;
    /**
     * Drawable resource id. It is 0 when never set.
     */
    @DrawableRes
    public int imageResourceId;
    @ColorRes
    public int backgroundColor;
    @ColorRes
    public int titleColor;
    @ColorRes
    public int descriptionColor;
    /** Centres the description text, which suits descriptions of several lines. */
    public boolean multilineDescriptionCentered;

    /**
     * Every setter writes straight into one shared instance, and build returns that same object
     * each time. Calls made after build therefore change pages that were already built.
     */
    public static class Builder {
        private final OnboarderPage page = new OnboarderPage();

        public Builder title(String title) {
            page.title = title;
            return this;
        }

        public Builder description(String description) {
            page.description = description;
            return this;
        }

        public Builder imageResourceId(@DrawableRes int imageResourceId) {
            page.imageResourceId = imageResourceId;
            return this;
        }

        /**
         * Each of the three colours is resolved with ContextCompat.getColor, so each must be a
         * real colour resource before the page reaches the adapter. The default of 0 is not a
         * resource id.
         */
        public Builder backgroundColor(@ColorRes int backgroundColor) {
            page.backgroundColor = backgroundColor;
            return this;
        }

        public Builder titleColor(@ColorRes int titleColor) {
            page.titleColor = titleColor;
            return this;
        }

        public Builder descriptionColor(@ColorRes int descriptionColor) {
            page.descriptionColor = descriptionColor;
            return this;
        }

        public Builder multilineDescriptionCentered(boolean centered) {
            page.multilineDescriptionCentered = centered;
            return this;
        }

        public OnboarderPage build() {
            return page;
        }
    }
}
