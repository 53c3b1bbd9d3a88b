/*
 * Hosts a ViewPager with two tabs, ranking and review, backed by a FragmentStatePagerAdapter on
 * the child fragment manager and linked to a TabLayout. The adapter keeps its single
 * NationalFragment instance, and the tab listener uses it to dismiss that fragment's snackbar
 * whenever any tab is selected. The review tab gets a new ReviewsFragment on each getItem call.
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
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrazo.R;
import com.google.android.material.tabs.TabLayout;

public class MainPageFragment extends Fragment {
    public MainPagerAdapter pagerAdapter;

    public MainPageFragment() {
        // Required empty public constructor
    }

    public static MainPageFragment newInstance() {
        MainPageFragment fragment = new MainPageFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = view.findViewById(R.id.viewpager);
        setupPager(viewPager);

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setTabIndicatorFullWidth(false);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Any selected tab hides the ranking snackbar; getItem(0) returns the adapter's cached
            // NationalFragment, creating it if needed, so the cast always has an instance to call.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((NationalFragment) pagerAdapter.getItem(0)).hideSnackBar();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // setupWithViewPager builds the tabs from getCount and getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public final void setupPager(ViewPager viewPager) {
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager's own view state is left out of the parent hierarchy's save and restore.
        viewPager.setSaveFromParentEnabled(false);
    }

    public class MainPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Created lazily on the first request for position 0 and kept for the adapter's lifetime.
         */
        public NationalFragment nationalFragment;

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (nationalFragment == null) {
                        nationalFragment = NationalFragment.newInstance();
                    }
                    return nationalFragment;
                case 1:
                    // Not cached, so each call builds a fresh ReviewsFragment.
                    return ReviewsFragment.newInstance();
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
                    return getString(R.string.ranking);
                case 1:
                    return getString(R.string.review);
            }
            return null;
        }
    }
}
