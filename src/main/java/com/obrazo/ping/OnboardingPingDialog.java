/*
 * Shows a non-cancelable onboarding dialog whose pages scroll in a ViewPager, with a dot indicator
 * and next, skip and finish buttons. newInstance stores the page variant in a static field and the
 * finish listener on the instance. onViewCreated then builds the pages for that variant and wires
 * up the buttons and the page listener. While pages scroll, the background blends between
 * neighboring page colors; reaching the last page swaps next for finish, and finish logs an event,
 * dismisses the dialog and reports a result to the listener.
 */
package com.obrazo.ping;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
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
import com.obrazo.App;
import com.obrazo.ui.onboarder.OnboarderPage;
import com.obrazo.ui.onboarder.OnboarderPagerAdapter;
import com.obrazo.ui.onboarder.utils.ColorsArrayBuilder;
import com.obrazo.ui.onboarder.views.CircleIndicatorView;

import java.util.Arrays;
import java.util.List;

public class OnboardingPingDialog extends DialogFragment implements ViewPager.OnPageChangeListener {

    /**
     * May be null; in that case onFinishClicked only dismisses the dialog.
     */
    public OnFinishListener finishListener;

    public ArgbEvaluator argbEvaluator;

    public ViewPager viewPager;
    public OnboarderPagerAdapter pagerAdapter;

    /**
     * Background color of each page, in page order, used for blending in onPageScrolled.
     */
    public Integer[] pageColors;
    public CircleIndicatorView indicatorView;

    public Button nextButton;
    public Button skipButton;
    public Button finishButton;

    public View divider;

    public List<OnboarderPage> pages;

    /**
     * Static, so it belongs to the class: the latest newInstance call decides which pages any
     * dialog builds when its view is created.
     */
    public static int onboardingVariant;

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called after super.onStart, when the dialog window exists; the dialog spans the full
        // width and wraps the height of its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        OnboarderPage onboarderPage1 = new OnboarderPage.Builder()
                .title("title")
                .description(getString(R.string.onboarding_ping_1))
                .imageResourceId(R.drawable.ping_step1)
                .backgroundColor(android.R.color.white)
                .titleColor(android.R.color.black)
                .descriptionColor(android.R.color.black)
                .multilineDescriptionCentered(true)
                .build();

        OnboarderPage onboarderPage2 = new OnboarderPage.Builder()
                .title("title")
                .description(getString(R.string.onboarding_ping_2))
                .imageResourceId(R.drawable.ping_quality_chart)
                .backgroundColor(android.R.color.white)
                .titleColor(android.R.color.black)
                .descriptionColor(android.R.color.black)
                .multilineDescriptionCentered(true)
                .build();

        OnboarderPage onboarderPage3 = new OnboarderPage.Builder()
                .title("title")
                .description(getString(R.string.onboarding_ping_3))
                .imageResourceId(R.drawable.ping_step3)
                .backgroundColor(android.R.color.white)
                .titleColor(android.R.color.black)
                .descriptionColor(android.R.color.black)
                .multilineDescriptionCentered(true)
                .build();

        OnboarderPage onboarderPage4 = new OnboarderPage.Builder()
                .title("title")
                .description(getString(R.string.onboarding_ping_4))
                .imageResourceId(R.drawable.location)
                .backgroundColor(android.R.color.white)
                .titleColor(android.R.color.black)
                .descriptionColor(android.R.color.black)
                .multilineDescriptionCentered(true)
                .build();

        // Back presses and outside taps cannot close the dialog, so it ends through finish, or
        // through next when there is only one page.
        setCancelable(false);

        indicatorView = view.findViewById(R.id.indicator_circle);
        nextButton = view.findViewById(R.id.button_next);
        skipButton = view.findViewById(R.id.button_skip);
        finishButton = view.findViewById(R.id.button_finish);
        divider = view.findViewById(R.id.divider);
        viewPager = view.findViewById(R.id.viewpager_onboarder);

        nextButton.setOnClickListener(this::onNextClicked);
        skipButton.setOnClickListener(this::onSkipClicked);
        finishButton.setOnClickListener(this::onFinishClicked);

        argbEvaluator = new ArgbEvaluator();

        //The variant selects which onboarding pages are shown:
        if (onboardingVariant == 0) {
            // Variant 0 shows all four pages, variant 1 the first three, variant 2 only the
            // second, and any other value only the third.
            pages = Arrays.asList(onboarderPage1, onboarderPage2, onboarderPage3, onboarderPage4);
        } else if (onboardingVariant == 1) {
            pages = Arrays.asList(onboarderPage1, onboarderPage2, onboarderPage3);
        } else if (onboardingVariant == 2) {
            pages = Arrays.asList(onboarderPage2);
        } else {
            pages = Arrays.asList(onboarderPage3);
        }

        pagerAdapter = new OnboarderPagerAdapter(getContext(), pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Computed once from the chosen pages; onPageScrolled reads it by page index.
        pageColors = ColorsArrayBuilder.getPageBackgroundColors(getContext(), pages);

        indicatorView.setPageIndicators(pages.size());
        indicatorView.setInactiveIndicatorColor(R.color.colorPrimaryDark);
        indicatorView.setActiveIndicatorColor(R.color.selectedMenuItemColor);

        // With one page there is no next page to move to, so finish shows from the start and the
        // indicator is hidden.
        if (pages.size() == 1) {
            nextButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.INVISIBLE);
        }

        LottieAnimationView animationView = view.findViewById(R.id.animation);
        // Progress is capped at 0.015 and repeats endlessly, so only the first 1.5% of the
        // animation loops.
        animationView.setRepeatMode(ValueAnimator.RESTART);
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        animationView.setMaxProgress(0.0f);
        animationView.setMaxProgress(0.015f);
        animationView.playAnimation();
    }

    /*
     * Passing the listener only to notify it after termination of onboarding.
     * */
    public static OnboardingPingDialog newInstance(OnFinishListener listener, int variant) {
        // The variant goes into the static field, not the instance, so it must be set before the
        // dialog's view is built.
        onboardingVariant = variant;
        OnboardingPingDialog dialog = new OnboardingPingDialog();
        dialog.finishListener = listener;
        return dialog;
    }

    private void onNextClicked(final View v) {
        if (pages.size() == 1) { // there is only one page, so we have to dismiss the dialog on next click
            dismiss();
        }
        // Moves one page forward; onPageSelected then updates the indicator and the buttons.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    private void onSkipClicked(final View v) {
        // getCount is one past the last index, and ViewPager clamps it, so with four pages skip
        // lands on index 3 and onPageSelected shows finish.
        viewPager.setCurrentItem(pagerAdapter.getCount());
    }

    private void onFinishClicked(final View v) {
        // Needs the dialog to be attached to its activity, and the application must be App for the
        // analytics log.
        App app = (App) getActivity().getApplication();
        app.getAnalytics().log("onboarding_finished_event");
        dismiss();
        if (finishListener == null) {
            return;
        }
        // Reports 0 for variants 0 and 1 and 1 otherwise; MainPingActivity asks for location only
        // on 0.
        if (onboardingVariant == 0 || onboardingVariant == 1) {
            finishListener.onBoardingFinish(0);
        } else {
            finishListener.onBoardingFinish(1);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                               final int positionOffsetPixels) {
        // Both bounds are checked so that position + 1 stays inside pageColors. At position 1 with
        // offset 0.5, the background is halfway between colors 1 and 2.
        if (position < (pagerAdapter.getCount() - 1) && position < (pageColors.length - 1)) {
            //If it is not the last page, calculate the background color to display.
            viewPager.setBackgroundColor(
                    (Integer) argbEvaluator.evaluate(
                            positionOffset, pageColors[position], pageColors[position + 1])
            );
        } else {
            //If it is the last page, only displays the last background color.
            viewPager.setBackgroundColor(pageColors[pageColors.length - 1]);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        final int totalPages = pagerAdapter.getCount();
        // With four pages, position 3 is the last, so next hides and finish appears; moving back
        // shows next again.
        final boolean lastPageReached = position == (totalPages - 1);
        indicatorView.setCurrentPage(position);

        nextButton.setVisibility(lastPageReached ? View.GONE : View.VISIBLE);
        finishButton.setVisibility(lastPageReached ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        //Ignore
    }

    public interface OnFinishListener {
        /*
         * notifies about completion of on boarding screens.
         * possible results: 0 - variant 0 or 1 was shown
         *                   1 - any other variant was shown
         * */
        void onBoardingFinish(Integer result);
    }
}
