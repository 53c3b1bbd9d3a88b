package com.obrazo.ui.onboarder.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.obrazo.ui.onboarder.OnboarderPage;

import java.util.List;

public class ColorsArrayBuilder {

    /**
     * Resolves each page's background colour resource, so index i is the colour of page i.
     */
    public static Integer[] getPageBackgroundColors(Context context, List<OnboarderPage> pages) {
        Integer[] colors = new Integer[pages.size()];
        for (int i = 0; i < pages.size(); i++) {
            colors[i] = ContextCompat.getColor(context, pages.get(i).backgroundColor);
        }
        return colors;
    }
}
