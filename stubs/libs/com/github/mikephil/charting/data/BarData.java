// Small stand-in for MPAndroidChart's BarData, written for this project (the library is not served here).
package com.github.mikephil.charting.data;

/**
 * What a BarChart draws: one data set and the bar width in x-axis units.
 */
public class BarData {
    private final BarDataSet dataSet;
    private float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** Width of each bar in x-axis units (1 means bars at neighbouring x values touch). */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }
}
