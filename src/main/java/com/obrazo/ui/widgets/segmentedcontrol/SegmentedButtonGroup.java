/*
 * Arranges its children as segments in a horizontal LinearLayout and paints a rounded selector
 * rectangle behind them, before the children draw. position holds the selected index. setPosition,
 * taps and onLayout all write selectorLeft and selectorWidth, which dispatchDraw reads, and a
 * ValueAnimator can move them from the old segment to the new one. Every child, whether added from
 * XML or in code, passes through addView, which gives it the click handler, a ripple background
 * and its selected state.
 */
package com.obrazo.ui.widgets.segmentedcontrol;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrazo.R;

/**
 * Horizontal row of segments (the child views, usually TextViews, in XML order) with a selector
 * that slides under the chosen one. A tap selects the segment and reports its index to the
 * OnClickedButtonPosition listener; setPosition moves the selector without reporting.
 *
 * Attributes (all optional): app:sbgSelectorColor, app:sbgBackgroundColor, app:sbgDividerColor,
 * app:sbgTextColor, app:sbgSelectedTextColor, app:sbgRadius.
 */
public class SegmentedButtonGroup extends LinearLayout {

    /**
     * Duration of the slide between segments, in milliseconds.
     */
    private static final long ANIMATION_MS = 250;

    /**
     * Receives the index of a segment the user tapped.
     */
    public interface OnClickedButtonPosition {
        void onClickedButtonPosition(int position);
    }

    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF selectorRect = new RectF();

    private int textColor;
    private int selectedTextColor;
    private int rippleColor;
    private float radius;

    /**
     * Index of the selected child, starting at 0. onLayout checks it against the child count
     * before use, which also covers an empty group.
     */
    private int position;
    /** Left edge and width of the selector as drawn; animated between segments. */
    private float selectorLeft;
    private float selectorWidth;
    /**
     * The current or most recent slide. It is cancelled and cleared before a new slide starts and
     * on detach.
     */
    private ValueAnimator animator;

    @Nullable
    private OnClickedButtonPosition onClickedButtonPosition;

    public SegmentedButtonGroup(Context context) {
        this(context, null);
    }

    public SegmentedButtonGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        float density = getResources().getDisplayMetrics().density;
        int selectorColor = ContextCompat.getColor(context, R.color.selectedMenuItemColor);
        int backgroundColor = Color.WHITE;
        int dividerColor = ContextCompat.getColor(context, R.color.colorNavigationDivider);
        textColor = Color.BLACK;
        selectedTextColor = Color.WHITE;
        radius = 4 * density;
        // At least one pixel wide: at density 0.75, (int) density is 0, which becomes 1.
        int dividerWidth = Math.max(1, (int) density);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedButtonGroup);
            selectorColor = a.getColor(R.styleable.SegmentedButtonGroup_sbgSelectorColor, selectorColor);
            backgroundColor = a.getColor(R.styleable.SegmentedButtonGroup_sbgBackgroundColor, backgroundColor);
            dividerColor = a.getColor(R.styleable.SegmentedButtonGroup_sbgDividerColor, dividerColor);
            textColor = a.getColor(R.styleable.SegmentedButtonGroup_sbgTextColor, textColor);
            selectedTextColor = a.getColor(R.styleable.SegmentedButtonGroup_sbgSelectedTextColor, selectedTextColor);
            radius = a.getDimension(R.styleable.SegmentedButtonGroup_sbgRadius, radius);
            a.recycle();
        }

        selectorPaint.setStyle(Paint.Style.FILL);
        selectorPaint.setColor(selectorColor);

        // Background in the background colour, rounded with the same radius as the selector and
        // outlined in the divider colour.
        GradientDrawable background = Util.createGradientDrawable(backgroundColor, (int) radius, 0);
        background.setStroke(dividerWidth, dividerColor);
        Util.setViewBackground(this, background);

        Util.applyDivider(this, dividerColor, 0, dividerWidth, null);
        // SHOW_DIVIDER_MIDDLE draws the layout's divider only between children, not before the
        // first or after the last.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        // addView reads this, so it must be set here: inflated XML children are added only after
        // the constructor returns.
        rippleColor = dividerColor;
    }

    public void setOnClickedButtonPosition(@Nullable OnClickedButtonPosition listener) {
        onClickedButtonPosition = listener;
    }

    /**
     * Selects the segment at position without calling the listener. Out-of-range positions are
     * ignored.
     */
    public void setPosition(int position, boolean animate) {
        // This also rejects every position while the group has no children.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        this.position = position;
        // Selected states and text colours change at once, even when the selector slides
        // afterwards.
        updateSegmentStates();

        View target = getChildAt(position);
        // A running slide is stopped so that two animators never write selectorLeft at the same
        // time.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (target.getWidth() == 0) {
            // Not laid out yet; onLayout places the selector.
            requestLayout();
            return;
        }
        float toLeft = target.getLeft();
        float toWidth = target.getWidth();
        // A selector that has never been drawn (width 0) jumps into place instead of growing from
        // nothing at the left edge.
        if (!animate || selectorWidth == 0) {
            selectorLeft = toLeft;
            selectorWidth = toWidth;
            invalidate();
            return;
        }
        // Starting from the values as drawn lets a slide that was interrupted midway carry on from
        // where it stopped.
        final float fromLeft = selectorLeft;
        final float fromWidth = selectorWidth;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            // Example: from left 0 and width 100 to left 100 and width 120, the halfway value f =
            // 0.5 gives left 50 and width 110.
            selectorLeft = fromLeft + (toLeft - fromLeft) * f;
            selectorWidth = fromWidth + (toWidth - fromWidth) * f;
            invalidate();
        });
        animator.start();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every child reports taps through onSegmentClicked; any click listener set on the child
        // beforehand is replaced.
        child.setOnClickListener(this::onSegmentClicked);
        Util.setBackgroundRipple(child, rippleColor);
        // Refreshes the states so that a child added at the selected index shows as selected.
        updateSegmentStates();
    }

    private void onSegmentClicked(View segment) {
        int index = indexOfChild(segment);
        // indexOfChild returns -1 for a view that is no longer in the group.
        if (index < 0) {
            return;
        }
        // The selector and states change before the listener hears the index, so the new selection
        // is already applied when it runs.
        setPosition(index, true);
        if (onClickedButtonPosition != null) {
            onClickedButtonPosition.onClickedButtonPosition(index);
        }
    }

    /**
     * Marks the selected segment and gives text segments their selected or plain colour.
     */
    private void updateSegmentStates() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = i == position;
            child.setSelected(selected);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(selected ? selectedTextColor : textColor);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After each layout the selector snaps to the selected child's new bounds, unless a slide
        // is still running and writing them. The count check skips an empty group.
        if ((animator == null || !animator.isRunning()) && position < getChildCount()) {
            View target = getChildAt(position);
            selectorLeft = target.getLeft();
            selectorWidth = target.getWidth();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The width stays 0 until a layout or setPosition places the selector, and with no
        // children, so nothing is drawn then.
        if (selectorWidth > 0) {
            selectorRect.set(selectorLeft, 0, selectorLeft + selectorWidth, getHeight());
            canvas.drawRoundRect(selectorRect, radius, radius, selectorPaint);
        }
        // The selector is painted before the children, so their text and ripples appear on top of
        // it.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the update listener from invalidating a view that is no longer
        // attached.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
