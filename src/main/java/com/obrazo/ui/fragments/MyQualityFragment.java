/*
 * Shows a score tab and a map tab in a ViewPager linked to a TabLayout, reusing the main page
 * layout. The FragmentPagerAdapter stores references to the fragments it builds. A page-change
 * listener uses the latest map fragment reference to zoom the map the first time the map tab is
 * selected.
 */
package com.obrazo.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrazo.R;
import com.google.android.material.tabs.TabLayout;

public class MyQualityFragment extends Fragment {
    public QualityPagerAdapter pagerAdapter;
    /**
     * Built on the first getItem(0) and reused afterwards.
     */
    public ScoreFragment scoreFragment;
    /**
     * Null until the adapter builds position 1, then replaced by a new instance on every such
     * build.
     */
    public QualityMapFragment mapFragment;
    /**
     * Becomes true after the first zoom, so later visits to the map tab leave the map as the user
     * left it.
     */
    public boolean mapShown = false;

    public MyQualityFragment() {
        // Required empty public constructor
    }

    public static MyQualityFragment newInstance() {
        MyQualityFragment fragment = new MyQualityFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same layout as MainPageFragment, which supplies the viewpager and tabs views looked up
        // below.
        return inflater.inflate(R.layout.fragment_main_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = view.findViewById(R.id.viewpager);
        setupPager(viewPager);

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setTabIndicatorFullWidth(false);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // Position 1 is the map tab; if the map fragment has not been built yet, the zoom
                // is skipped and mapShown stays false so the next selection tries again.
                if(position == 1) {

                    if(mapFragment != null && !mapShown) {
                        mapFragment.zoomMap();
                        mapShown = true;
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public final void setupPager(ViewPager viewPager) {
        pagerAdapter = new QualityPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager's own view state is left out of the parent hierarchy's save and restore.
        viewPager.setSaveFromParentEnabled(false);
    }

    public class QualityPagerAdapter extends FragmentPagerAdapter {
        public QualityPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (scoreFragment == null) {
                        scoreFragment = ScoreFragment.newInstance();
                    }
                    return scoreFragment;
                case 1:
                    // Each call overwrites the reference that the page listener zooms, so the zoom
                    // always targets the most recently built map fragment.
                    mapFragment = new QualityMapFragment();
                    return mapFragment;
            }
            // Only positions 0 and 1 exist, matching getCount.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.score);
                case 1:
                    return getString(R.string.map);
            }
            return null;
        }
    }
}
