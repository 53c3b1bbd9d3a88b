/*
 * Draws a pill-shaped progress bar with three paints. Each setter stores max, progress, a colour
 * or the text and calls invalidate; onDraw then works out every position again from the current
 * size and padding. The filled length is progress divided by max, clamped to 0..1 only at draw
 * time, so the stored progress may lie outside that range. The label's colour and position are
 * chosen on each draw from how much of the bar is filled.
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

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrazo.R;

/**
 * Horizontal bar with round ends: a divider-coloured track across the whole width and the part
 * progress/max in the progress colour. An optional text (e.g. "17%") is drawn inside the filled
 * part when it fits, otherwise just after it. The maximum defaults to 1 (app:hpvMax in XML), the
 * colour to selectedMenuItemColor (app:hpvProgressColor).
 */
public class HorizontalProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for both the track and the fill, so onDraw allocates nothing per frame.
     */
    private final RectF rect = new RectF();

    /**
     * Kept positive by the constructor and setMax, so progress / max in onDraw never divides by
     * zero or flips sign.
     */
    private float max = 1f;
    private float progress;
    @Nullable
    private String progressText;
    @ColorInt
    private int textColor;

    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        int progressColor = ContextCompat.getColor(context, R.color.selectedMenuItemColor);
        int trackColor = ContextCompat.getColor(context, R.color.colorNavigationDivider);
        textColor = Color.BLACK;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressView);
            max = a.getFloat(R.styleable.HorizontalProgressView_hpvMax, max);
            progressColor = a.getColor(R.styleable.HorizontalProgressView_hpvProgressColor, progressColor);
            trackColor = a.getColor(R.styleable.HorizontalProgressView_hpvTrackColor, trackColor);
            textColor = a.getColor(R.styleable.HorizontalProgressView_hpvTextColor, textColor);
            a.recycle();
        }
        // An XML hpvMax of zero or below falls back to 1, for the same reason setMax rejects such
        // values.
        if (max <= 0) {
            max = 1f;
        }

        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(trackColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(progressColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Value a full bar stands for. Non-positive values are ignored.
     */
    public void setMax(float max) {
        if (max <= 0) {
            return;
        }
        this.max = max;
        invalidate();
    }

    public void setProgressColor(@ColorInt int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Filled length is progress/max of the width, clamped to 0..max.
     */
    public void setProgress(float progress) {
        // NaN would pass unchanged through Math.min and Math.max in onDraw, so it is stored as 0,
        // an empty bar.
        this.progress = Float.isNaN(progress) ? 0 : progress;
        invalidate();
    }

    public void setProgressText(String text) {
        progressText = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Wants 120dp by 12dp plus vertical padding, and resolveSize lets an exact or smaller
        // limit from the parent win. At density 2 that is 240 by 24 px plus padding.
        int width = resolveSize((int) (120 * density), widthMeasureSpec);
        int height = resolveSize((int) (12 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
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
        // Padding that fills the whole view leaves nothing to draw.
        if (right <= left || height <= 0) {
            return;
        }
        // A corner radius of half the height turns both ends into semicircles.
        float radius = height / 2f;

        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        // Example: progress 0.17 of max 1 over a 200 px track from left 0 gives fraction 0.17 and
        // end 34. Progress 3 of max 2 clamps to 1, and a negative value clamps to 0.
        float fraction = Math.max(0f, Math.min(1f, progress / max));
        float end = left + (right - left) * fraction;
        if (fraction > 0) {
            // A short bar still shows as a round dot of the bar's height.
            rect.set(left, top, Math.max(end, left + height), bottom);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }

        if (progressText != null && !progressText.isEmpty()) {
            // The text height follows the bar, at 70% of its inner height.
            textPaint.setTextSize(height * 0.7f);
            float textWidth = textPaint.measureText(progressText);
            // ascent is negative, so subtracting half of ascent plus descent puts the middle of
            // the glyphs on the bar's centre line.
            float baseline = top + height / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            float x;
            // The label goes inside only when the fill leaves one bar height of room beyond the
            // text. With height 24 and a 30 px label, the fill must be at least 54 px.
            if (end - left >= textWidth + height) {
                // Inside the filled part, right-aligned to its end.
                textPaint.setColor(Color.WHITE);
                x = end - radius / 2f - textWidth;
            } else {
                // Outside the fill, the label starts half a radius after the fill or after the
                // minimum dot, whichever ends further right, and uses textColor.
                textPaint.setColor(textColor);
                x = Math.max(end, left + height) + radius / 2f;
            }
            canvas.drawText(progressText, x, baseline, textPaint);
        }
    }
}
