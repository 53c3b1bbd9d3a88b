// Small stand-in for MPAndroidChart's BarDataSet, written for this project (the library is not served here).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of bars with their drawing options. The entries are copied, so the caller may keep
 * adding to its own list while the chart draws this one.
 */
public class BarDataSet {
    /** Bar colours; getColor(index) cycles through them. Subclasses may pick from them by value. */
    protected List<Integer> mColors = new ArrayList<>();

    private final List<BarEntry> entries;
    private final String label;
    private boolean drawValues = true;
    private float barBorderWidth = 0f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = yVals == null ? new ArrayList<>() : new ArrayList<>(yVals);
        this.label = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    /** Whether each bar's value is written above it. */
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** Width in pixels of the outline drawn around each bar; 0 draws none. */
    public void setBarBorderWidth(float width) {
        this.barBorderWidth = width;
    }

    public float getBarBorderWidth() {
        return barBorderWidth;
    }

    /** Replaces the colours with the given ones (colour ints, not resource ids). */
    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    /** The colour of the bar at the given entry index. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getLabel() {
        return label;
    }
}
