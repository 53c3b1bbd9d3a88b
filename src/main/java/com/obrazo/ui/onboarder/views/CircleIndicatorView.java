/*
 * Draws a row of page dots centred within the view's padding. The owner sets the page count, the
 * current page and the two colours, and each setter redraws. The width is derived from the dot
 * count, so changing the count also requests a new layout.
 */
package com.obrazo.ui.onboarder.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Row of page dots, centred in the view: the current page's dot in the active colour, the others
 * in the inactive colour. Colours are given as resource ids.
 */
public class CircleIndicatorView extends View {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both sizes are in pixels, from 4 dp and 8 dp. At density 2 that gives radius 8 and spacing
     * 16.
     */
    private final float radius;
    private final float spacing;

    private int pageCount;
    /**
     * Not checked against pageCount. A value outside 0..pageCount-1 leaves every dot in the
     * inactive colour.
     */
    private int currentPage;

    public CircleIndicatorView(Context context) {
        this(context, null);
    }

    public CircleIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(Color.DKGRAY);
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(Color.LTGRAY);
    }

    public void setPageIndicators(int count) {
        // A negative count is treated as 0, which draws nothing.
        pageCount = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    /**
     * Takes a colour resource id, not a colour value. It is resolved at once against the view's
     * context.
     */
    public void setInactiveIndicatorColor(@ColorRes int color) {
        inactivePaint.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    public void setActiveIndicatorColor(@ColorRes int color) {
        activePaint.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // n dots need n diameters plus n-1 gaps. At density 2 with 3 pages: 3*16 + 2*16 = 80 px.
        // Math.max keeps the gap term at 0 when there are no pages.
        int contentWidth = (int) Math.ceil(pageCount * 2 * radius + Math.max(0, pageCount - 1) * spacing);
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // resolveSize honours an exact or at-most size from the parent and otherwise uses the
        // content size plus padding.
        int height = resolveSize((int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) {
            return;
        }
        float contentWidth = pageCount * 2 * radius + (pageCount - 1) * spacing;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The first dot's centre is the left padding plus half the spare width plus one radius.
        // With an inner width of 200 px and content of 80 px: 60 + 8 = 68 px from the padding
        // edge.
        float x = getPaddingLeft() + (innerWidth - contentWidth) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? activePaint : inactivePaint);
            // Steps one diameter plus one gap to the next centre, for example 32 px at density 2.
            x += 2 * radius + spacing;
        }
    }
}
