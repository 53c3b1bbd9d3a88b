// Small stand-in for MPAndroidChart's BarChart, written for this project (the library is not served here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * A view drawing the bars of its BarData, each in the colour its data set's getColor(index) gives.
 * Bars rise from 0 (or the axis minimum when that is higher); the y range runs from the left axis
 * minimum (else 0, or the lowest value when negative) to the highest value plus 10 %. At most the
 * visible x range is shown, starting at the first bar; while touch and drag are enabled a
 * horizontal drag scrolls through the rest. This stand-in has no zooming or highlighting: the
 * flags for them are only kept. setData may be called from any thread; it does not redraw, so
 * call invalidate() on the main thread.
 */
public class BarChart extends View {
    private static final int SHADOW_COLOR = Color.rgb(215, 215, 215);
    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);
    private static final int LINE_COLOR = Color.GRAY;
    private static final int TEXT_COLOR = Color.DKGRAY;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private volatile BarData data;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private boolean drawGridBackground;
    private boolean drawBarShadow;
    private boolean drawBorders;
    private boolean highlightFullBarEnabled;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoomEnabled = true;

    /** Left edge of the shown x range; NaN until dragged (then the first bar's edge is used). */
    private float viewStart = Float.NaN;
    /** Of the last drawing, to turn a drag in pixels into x units. */
    private float lastContentWidth;
    private float lastVisibleSpan;
    private float lastTouchX;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(1f);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    /** The widest x range (in x-axis units) shown at once. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /** Whether a grey shadow fills the full height behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        this.highlightFullBarEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData barData = data;
        BarDataSet set = barData == null ? null : barData.getDataSet();
        float textHeight = textPaint.getFontSpacing();
        float gap = textHeight / 2;

        if (set == null || set.getEntryCount() == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        // Value ranges of the data.
        int count = set.getEntryCount();
        float barWidth = barData.getBarWidth();
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE;
        float dataYMin = Float.MAX_VALUE, dataYMax = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            BarEntry e = set.getEntryForIndex(i);
            dataXMin = Math.min(dataXMin, e.getX());
            dataXMax = Math.max(dataXMax, e.getX());
            dataYMin = Math.min(dataYMin, e.getY());
            dataYMax = Math.max(dataYMax, e.getY());
        }
        // Only a custom minimum is read here. Unlike MPAndroidChart, which uses a maximum set with
        // setAxisMaximum as the top of the range, this stub always takes the top from the data
        // plus 10 %, and it reads no range from the right axis.
        float yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : Math.min(0f, dataYMin);
        float yMax = Math.max(dataYMax, yMin);
        yMax += (yMax - yMin) * 0.1f;
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        float fullStart = dataXMin - barWidth / 2;
        float fullEnd = dataXMax + barWidth / 2;
        float span = Math.min(fullEnd - fullStart, visibleXRangeMaximum);
        float start = Float.isNaN(viewStart) ? fullStart
                : Math.max(fullStart, Math.min(viewStart, fullEnd - span));
        if (!Float.isNaN(viewStart)) {
            viewStart = start;
        }
        float end = start + span;

        // Content area, leaving room for the enabled labels.
        String minLabel = format(yMin);
        String maxLabel = format(yMax);
        float yLabelWidth = Math.max(textPaint.measureText(minLabel), textPaint.measureText(maxLabel)) + gap;
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? yLabelWidth : 0);
        float right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? yLabelWidth : 0);
        float top = getPaddingTop() + (set.isDrawValuesEnabled() ? textHeight : gap);
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? textHeight + gap : 0)
                - (legend.isEnabled() || description.isEnabled() ? textHeight + gap : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        float xScale = (right - left) / span;
        float yScale = (bottom - top) / (yMax - yMin);
        lastContentWidth = right - left;
        lastVisibleSpan = span;

        if (drawGridBackground) {
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(left, top, right, bottom, barPaint);
        }

        // Bars, clipped to the content area.
        float base = Math.max(yMin, Math.min(0f, yMax));
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            BarEntry e = set.getEntryForIndex(i);
            float barLeft = e.getX() - barWidth / 2;
            float barRight = e.getX() + barWidth / 2;
            if (barRight < start || barLeft > end) {
                continue;
            }
            float pxLeft = left + (barLeft - start) * xScale;
            float pxRight = left + (barRight - start) * xScale;
            if (drawBarShadow) {
                barPaint.setStyle(Paint.Style.FILL);
                barPaint.setColor(SHADOW_COLOR);
                canvas.drawRect(pxLeft, top, pxRight, bottom, barPaint);
            }
            float value = Math.max(yMin, Math.min(e.getY(), yMax));
            float pxValue = bottom - (value - yMin) * yScale;
            float pxBase = bottom - (base - yMin) * yScale;
            rect.set(pxLeft, Math.min(pxValue, pxBase), pxRight, Math.max(pxValue, pxBase));
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(set.getColor(i));
            canvas.drawRect(rect, barPaint);
            if (set.getBarBorderWidth() > 0f) {
                barPaint.setStyle(Paint.Style.STROKE);
                barPaint.setStrokeWidth(set.getBarBorderWidth());
                barPaint.setColor(Color.BLACK);
                canvas.drawRect(rect, barPaint);
            }
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(format(e.getY()), (pxLeft + pxRight) / 2, rect.top - gap / 2, textPaint);
            }
        }
        canvas.restore();

        if (drawBorders) {
            canvas.drawRect(left, top, right, bottom, linePaint);
        }

        // Axes: a line along the content edge and the lowest and highest value.
        float textOffset = textHeight / 3;
        if (axisLeft.isEnabled()) {
            canvas.drawLine(left, top, left, bottom, linePaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(minLabel, left - gap / 2, bottom, textPaint);
            canvas.drawText(maxLabel, left - gap / 2, top + textOffset, textPaint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(right, top, right, bottom, linePaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(minLabel, right + gap / 2, bottom, textPaint);
            canvas.drawText(maxLabel, right + gap / 2, top + textOffset, textPaint);
        }
        float textLine = bottom;
        // This stub draws the x axis along the bottom and labels only the first and last visible x
        // values. MPAndroidChart instead places the x axis at the top by default and labels it at
        // regular steps across the visible range.
        if (xAxis.isEnabled()) {
            canvas.drawLine(left, bottom, right, bottom, linePaint);
            textLine += textHeight;
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(format(Math.max(start + barWidth / 2, dataXMin)), left, textLine, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(format(Math.min(end - barWidth / 2, dataXMax)), right, textLine, textPaint);
            textLine += gap;
        }
        textLine += textHeight;

        if (legend.isEnabled()) {
            float box = textHeight * 0.6f;
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setColor(set.getColor(0));
            canvas.drawRect(getPaddingLeft(), textLine - box - textOffset / 2, getPaddingLeft() + box,
                    textLine - textOffset / 2, barPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, getPaddingLeft() + box + gap / 2, textLine, textPaint);
        }
        if (description.isEnabled() && description.getText() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight(), textLine, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BarData barData = data;
        if (!touchEnabled || !dragEnabled || barData == null || lastContentWidth <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                lastTouchX = event.getX();
                float start = Float.isNaN(viewStart) ? firstBarEdge(barData) : viewStart;
                viewStart = start - dx * lastVisibleSpan / lastContentWidth;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private static float firstBarEdge(BarData barData) {
        BarDataSet set = barData.getDataSet();
        float min = Float.MAX_VALUE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            min = Math.min(min, set.getEntryForIndex(i).getX());
        }
        return min - barData.getBarWidth() / 2;
    }

    /** Whole numbers without decimals, others with one. */
    private static String format(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
