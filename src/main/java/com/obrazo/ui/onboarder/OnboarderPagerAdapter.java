/*
 * Builds one page view per OnboarderPage for a ViewPager. Each view is inflated from the
 * onboarder_page layout, filled from the page's fields and added to the pager's container. The
 * view itself is returned as the page's key: destroyItem removes it, and isViewFromObject matches
 * it by identity.
 */
package com.obrazo.ui.onboarder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.obrazo.R;

import java.util.List;

/**
 * Pages of the onboarding ViewPager, one R.layout.onboarder_page view per OnboarderPage (ids
 * onboarder_image, onboarder_title, onboarder_description).
 */
public class OnboarderPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Kept by reference and not copied. getCount reads the live size, so the pager sees later
     * changes to the list only after notifyDataSetChanged.
     */
    private final List<OnboarderPage> pages;

    public OnboarderPagerAdapter(Context context, List<OnboarderPage> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        OnboarderPage page = pages.get(position);
        // attachToRoot is false so that the layout params come from the container, while the view
        // is added explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.onboarder_page, container, false);

        ImageView image = view.findViewById(R.id.onboarder_image);
        TextView title = view.findViewById(R.id.onboarder_title);
        TextView description = view.findViewById(R.id.onboarder_description);

        image.setImageResource(page.imageResourceId);
        title.setText(page.title);
        title.setTextColor(ContextCompat.getColor(context, page.titleColor));
        description.setText(page.description);
        description.setTextColor(ContextCompat.getColor(context, page.descriptionColor));
        // Gravity is set only when the flag is true. Every call inflates a fresh view, so a page
        // without the flag keeps the layout's default gravity.
        if (page.multilineDescriptionCentered) {
            description.setGravity(Gravity.CENTER);
        }
        view.setBackgroundColor(ContextCompat.getColor(context, page.backgroundColor));

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so the cast always holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
