/*
 * Draws a rounded progress bar with a percentage label. setProgress clamps the fraction when it is
 * set, so onDraw uses it without further checks. Each draw lays out the track, fill and label
 * again from the current size and padding. The label is always drawn, "0%" included, and its
 * colour and place follow how far the fill reaches.
 */
package com.obrazo.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrazo.R;

/**
 * Progress bar with round corners on a 0..1 scale whose percentage text travels with the end of
 * the filled part: inside it while it fits, just after it otherwise. Values outside 0..1 are
 * clamped. Colours: app:rcpbProgressColor, app:rcpbTrackColor, app:rcpbTextColor.
 */
public class TextAlignedRoundCornerProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One rectangle serves both the track and the fill, so drawing allocates nothing.
     */
    private final RectF rect = new RectF();

    /**
     * Stays within 0..1 once set, because setProgress is its only writer.
     */
    private float progress;
    private int textColor;

    public TextAlignedRoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public TextAlignedRoundCornerProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        int progressColor = ContextCompat.getColor(context, R.color.selectedMenuItemColor);
        int trackColor = ContextCompat.getColor(context, R.color.colorNavigationDivider);
        textColor = Color.BLACK;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextAlignedRoundCornerProgressBar);
            progressColor = a.getColor(R.styleable.TextAlignedRoundCornerProgressBar_rcpbProgressColor, progressColor);
            trackColor = a.getColor(R.styleable.TextAlignedRoundCornerProgressBar_rcpbTrackColor, trackColor);
            textColor = a.getColor(R.styleable.TextAlignedRoundCornerProgressBar_rcpbTextColor, textColor);
            a.recycle();
        }

        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(trackColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Sets the filled fraction, clamped to 0..1 (callers pass up to about 2 near the end of a
     * phase).
     */
    public void setProgress(float progress) {
        // NaN and negative values become 0 before the upper clamp: -0.3 gives 0, and 1.7 gives 1.
        if (Float.isNaN(progress) || progress < 0) {
            progress = 0;
        }
        this.progress = Math.min(progress, 1f);
        invalidate();
    }

    /**
     * The clamped fraction, 0..1.
     */
    public float getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (200 * density), widthMeasureSpec);
        // Wants 200dp by 20dp plus vertical padding, limited by the parent through resolveSize.
        int height = resolveSize((int) (20 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right <= left || height <= 0) {
            return;
        }
        float radius = height / 2f;

        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        // Example: a 300 px track from left 0 at progress 0.456 ends the fill at about 136.8 px.
        float end = left + (right - left) * progress;
        if (progress > 0) {
            // A small non-zero fraction is widened to a circle of the bar's height so it stays
            // visible.
            rect.set(left, top, Math.max(end, left + height), bottom);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }

        // Math.round gives the nearest whole percentage: 0.456 shows "46%", and 0.004 shows "0%".
        String text = Math.round(progress * 100) + "%";
        textPaint.setTextSize(height * 0.6f);
        float textWidth = textPaint.measureText(text);
        // Centres the glyphs vertically: ascent is negative, so half of ascent plus descent is the
        // offset from the centre line to the baseline.
        float baseline = top + height / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        float x;
        // The label goes inside when the fill has room for the text plus one bar height. It then
        // ends one radius before the fill's end and is drawn white on the progress colour.
        if (end - left >= textWidth + height) {
            textPaint.setColor(Color.WHITE);
            x = end - radius - textWidth;
        } else {
            textPaint.setColor(textColor);
            // Outside the fill, the label starts half a radius after the fill or its minimum dot,
            // but is pulled back so it never runs past the right edge. Example: right 80, a 40 px
            // label, height 20 and a fill ending at 50 give min(55, 40) = 40.
            x = Math.min(Math.max(end, left + height) + radius / 2f, right - textWidth);
        }
        canvas.drawText(text, x, baseline, textPaint);
    }
}
