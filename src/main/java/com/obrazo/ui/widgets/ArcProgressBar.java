package com.obrazo.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obrazo.R;

/**
 * Gauge drawn as an open arc: a divider-coloured track of 275 degrees starting at 135 degrees, the
 * part current/max in the arc colour on top, and the current value in the centre. The value is
 * clamped to 0..max and animated unless told otherwise. The maximum defaults to 10 and can be set
 * in XML with app:arcMaxValue (the ping gauge uses 999).
 */
public class ArcProgressBar extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 275f;
    private static final long ANIMATION_MS = 800;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private float maxValue = 10f;
    /** Text size in px; 0 scales the text with the gauge. */
    private float textSize;
    /** The value is drawn in the arc colour (as Utils.getArcProgressWidget does) unless set in XML. */
    private boolean fixedTextColor;
    private float currentValue;
    /** Value currently drawn; runs towards currentValue while animating. */
    private float shownValue;
    private ValueAnimator animator;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;
        float strokeWidth = 8 * density;
        int arcColor = ContextCompat.getColor(context, R.color.good_color);
        int trackColor = ContextCompat.getColor(context, R.color.colorNavigationDivider);
        int textColor = arcColor;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);
            maxValue = a.getFloat(R.styleable.ArcProgressBar_arcMaxValue, maxValue);
            arcColor = a.getColor(R.styleable.ArcProgressBar_arcColor, arcColor);
            trackColor = a.getColor(R.styleable.ArcProgressBar_arcTrackColor, trackColor);
            fixedTextColor = a.hasValue(R.styleable.ArcProgressBar_arcTextColor);
            textColor = a.getColor(R.styleable.ArcProgressBar_arcTextColor, arcColor);
            strokeWidth = a.getDimension(R.styleable.ArcProgressBar_arcStrokeWidth, strokeWidth);
            textSize = a.getDimension(R.styleable.ArcProgressBar_arcTextSize, 0);
            a.recycle();
        }

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(trackColor);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(arcColor);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
    }

    /**
     * Sets the value the full arc stands for. Non-positive values are ignored; the current value
     * is clamped to the new range.
     */
    public void setMaxValues(float max) {
        if (max <= 0) {
            return;
        }
        maxValue = max;
        currentValue = clamp(currentValue);
        shownValue = clamp(shownValue);
        invalidate();
    }

    public void setArcColor(@ColorInt int color) {
        arcPaint.setColor(color);
        if (!fixedTextColor) {
            textPaint.setColor(color);
        }
        invalidate();
    }

    /**
     * Moves the gauge to value with an animation.
     */
    public void setCurrentValues(float value) {
        setCurrentValues(value, true);
    }

    /**
     * Moves the gauge to value (clamped to 0..max); animate false jumps there at once.
     */
    public void setCurrentValues(float value, boolean animate) {
        currentValue = clamp(value);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            shownValue = currentValue;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(shownValue, currentValue);
        animator.setDuration(ANIMATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            shownValue = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float clamp(float value) {
        if (Float.isNaN(value) || value < 0) {
            return 0;
        }
        return Math.min(value, maxValue);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            shownValue = currentValue;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square gauge: the smaller side wins, 100dp when nothing constrains it.
        int fallback = (int) (100 * getResources().getDisplayMetrics().density);
        int width = resolveSize(fallback, widthMeasureSpec);
        int height = resolveSize(fallback, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : size,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }

        float inset = arcPaint.getStrokeWidth() / 2f;
        float left = getPaddingLeft() + (width - size) / 2f + inset;
        float top = getPaddingTop() + (height - size) / 2f + inset;
        arcRect.set(left, top, left + size - 2 * inset, top + size - 2 * inset);

        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);

        float sweep = SWEEP_ANGLE * shownValue / maxValue;
        if (sweep > 0) {
            canvas.drawArc(arcRect, START_ANGLE, sweep, false, arcPaint);
        }

        textPaint.setTextSize(textSize > 0 ? textSize : size * 0.22f);
        float baseline = arcRect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(formatValue(shownValue), arcRect.centerX(), baseline, textPaint);
    }

    /**
     * Scores up to 10 show two decimals like Utils.getArcProgressWidget ("7.50"); larger scales
     * (ping milliseconds) show whole numbers.
     */
    private String formatValue(float value) {
        if (maxValue > 10) {
            return String.valueOf(Math.round(value));
        }
        return String.format("%.2f", value);
    }
}
