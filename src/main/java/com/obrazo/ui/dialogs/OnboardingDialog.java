/*
 * Shows a non-cancelable, full-width onboarding dialog that pages through six fixed OnboarderPage
 * entries in a ViewPager, with a circle indicator, Next, Skip and Finish buttons and a looping
 * Lottie animation. onViewCreated binds the views, builds the pages and the adapter, and registers
 * the dialog itself as the pager's page-change listener. Paging then drives both the background
 * color blend in onPageScrolled and the indicator and button swap in onPageSelected. Finish is the
 * only path in this class that dismisses the dialog; it logs an analytics event and then tells the
 * host through OnFinishListener.
 */
package com.obrazo.ui.dialogs;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.obrazo.App;
import com.obrazo.R;
import com.obrazo.ui.onboarder.OnboarderPage;
import com.obrazo.ui.onboarder.OnboarderPagerAdapter;
import com.obrazo.ui.onboarder.utils.ColorsArrayBuilder;
import com.obrazo.ui.onboarder.views.CircleIndicatorView;

import java.util.Arrays;
import java.util.List;

public class OnboardingDialog extends DialogFragment implements
        ViewPager.OnPageChangeListener {
    /**
     * View references looked up in onViewCreated; they stay null until that callback has run.
     */
    public CircleIndicatorView mIndicator;
    public Button mNextButton;
    public Button mSkipButton;
    public Button mFinishButton;
    public View dividerView;
    public ViewPager mPager;
    public OnboarderPagerAdapter mOnboarderAdapter;
    /**
     * Blends neighbouring page colors while the user swipes; the one instance is reused by every
     * onPageScrolled call.
     */
    public ArgbEvaluator mArgbEvaluator;
    /**
     * One resolved background color per page, built from the same list the adapter shows, so index
     * i lines up with pager position i.
     */
    public Integer[] mPageBackgroundColors;

    /**
     * Set from the host context in onAttach; gets onFinish after the Finish button has dismissed
     * the dialog.
     */
    public OnFinishListener listener;

    public OnboardingDialog() {
        // Required empty public constructor
    }

    public interface OnFinishListener {
        void onFinish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement OnFinishListener, or this cast throws
        // ClassCastException as soon as the dialog is attached.
        listener = (OnFinishListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme id 0 keeps the default dialog theme and removes only the title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    public static OnboardingDialog newInstance() {
        return new OnboardingDialog();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_dialog, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog and its window exist, so the window spans the full
        // screen width and is only as tall as its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Controlling width and height.
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back presses and touches outside do not close the dialog, so the user can leave only
        // through the Finish button.
        setCancelable(false);

        mIndicator = view.findViewById(R.id.indicator_circle);
        mNextButton = view.findViewById(R.id.button_next);
        mSkipButton = view.findViewById(R.id.button_skip);
        mFinishButton = view.findViewById(R.id.button_finish);
        dividerView = view.findViewById(R.id.divider);
        mPager = view.findViewById(R.id.viewpager_onboarder);

        mNextButton.setOnClickListener(view1 -> onNextClicked(view1));
        mSkipButton.setOnClickListener(view1 -> onSkipClicked(view1));
        mFinishButton.setOnClickListener(view1 -> onFinishClicked(view1));

        mArgbEvaluator = new ArgbEvaluator();

        // All six pages share a white background and black text, so the color blend in
        // onPageScrolled stays white; distinct backgroundColor values here would give a visible
        // transition while swiping.
        List<OnboarderPage> mPages = Arrays.asList(
                new OnboarderPage.Builder()
                        .title("title")
                        .description(getString(R.string.onboarding_page_1))
                        .imageResourceId(R.drawable.onboarding1)
                        .backgroundColor(android.R.color.white)
                        .titleColor(android.R.color.black)
                        .descriptionColor(android.R.color.black)
                        .multilineDescriptionCentered(true)
                        .build(),
                new OnboarderPage.Builder()
                        .title("title")
                        .description(getString(R.string.onboarding_page_2))
                        .imageResourceId(R.drawable.onboarding2)
                        .backgroundColor(android.R.color.white)
                        .titleColor(android.R.color.black)
                        .descriptionColor(android.R.color.black)
                        .multilineDescriptionCentered(true)
                        .build(),
                new OnboarderPage.Builder()
                        .title("title")
                        .description(getString(R.string.onboarding_page_3))
                        .imageResourceId(R.drawable.onboarding3)
                        .backgroundColor(android.R.color.white)
                        .titleColor(android.R.color.black)
                        .descriptionColor(android.R.color.black)
                        .multilineDescriptionCentered(true)
                        .build(),
                new OnboarderPage.Builder()
                        .title("title")
                        .description(getString(R.string.onboarding_page_4))
                        .imageResourceId(R.drawable.onboarding4)
                        .backgroundColor(android.R.color.white)
                        .titleColor(android.R.color.black)
                        .descriptionColor(android.R.color.black)
                        .multilineDescriptionCentered(true)
                        .build(),
                new OnboarderPage.Builder()
                        .title("title")
                        .description(getString(R.string.onboarding_page_5))
                        .imageResourceId(R.drawable.location)
                        .backgroundColor(android.R.color.white)
                        .titleColor(android.R.color.black)
                        .descriptionColor(android.R.color.black)
                        .multilineDescriptionCentered(true)
                        .build(),
                new OnboarderPage.Builder()
                        .title("title")
                        .description(getString(R.string.onboarding_page_6))
                        .imageResourceId(R.drawable.read_phone_state)
                        .backgroundColor(android.R.color.white)
                        .titleColor(android.R.color.black)
                        .descriptionColor(android.R.color.black)
                        .multilineDescriptionCentered(true)
                        .build()
        );

        mOnboarderAdapter = new OnboarderPagerAdapter(getContext(), mPages);
        mPager.setAdapter(mOnboarderAdapter);
        mPager.addOnPageChangeListener(this);

        // Must be built before any scroll callback arrives, since onPageScrolled indexes into this
        // array.
        mPageBackgroundColors = ColorsArrayBuilder.getPageBackgroundColors(getContext(), mPages);

        // The number of indicator dots follows the page list size, six here.
        mIndicator.setPageIndicators(mPages.size());
        mIndicator.setInactiveIndicatorColor(R.color.colorPrimaryDark);
        mIndicator.setActiveIndicatorColor(R.color.selectedMenuItemColor);

        LottieAnimationView animationView = view.findViewById(R.id.animation);

        animationView.setRepeatMode(LottieDrawable.RESTART);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setMaxProgress(0);
        // With INFINITE repeats and RESTART mode, playback loops over only the first 1.5% of the
        // animation timeline for as long as the dialog is shown.
        animationView.setMaxProgress(0.015f);
        animationView.playAnimation();
    }

    private void onNextClicked(View view) {
        // ViewPager clamps the index, so on the last page this leaves the pager where it is.
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    private void onSkipClicked(View view) {
        // getCount() is one past the last index; ViewPager clamps it, so Skip lands on the last
        // page (index 5 of 6) and does not close the dialog.
        mPager.setCurrentItem(mOnboarderAdapter.getCount());
    }

    private void onFinishClicked(View view) {

        ((App) getActivity().getApplication()).getAnalytics().log("onboarding_finished_event");

        // The analytics event is logged first, and the dialog is dismissed before the host is
        // told, so onFinish runs with the dialog already closing.
        dismiss();

        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // Blends from the current page's color toward the next one by the swipe offset; for
        // example, offset 0.25 between colors A and B gives a color a quarter of the way from A to
        // B. Both bounds are checked so neither the adapter nor the array is read past its end.
        if (position < mOnboarderAdapter.getCount() - 1 && position < mPageBackgroundColors.length - 1) {
            mPager.setBackgroundColor(
                    (Integer) mArgbEvaluator.evaluate(
                            offset,
                            mPageBackgroundColors[position],
                            mPageBackgroundColors[position + 1]
                    )
            );
        } else {
            // On the last page, or when the color array is shorter than the page list, the pager
            // keeps the final color.
            mPager.setBackgroundColor(mPageBackgroundColors[mPageBackgroundColors.length - 1]);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With six pages this is 5, the only position where Finish replaces Next.
        int lastPageIndex = mOnboarderAdapter.getCount() - 1;

        mIndicator.setCurrentPage(position);
        // Both buttons are set together on every selection, so exactly one of Next and Finish is
        // visible afterwards.
        mNextButton.setVisibility(position == lastPageIndex ? View.GONE : View.VISIBLE);
        mFinishButton.setVisibility(position == lastPageIndex ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


}
