// Small stand-in for MPAndroidChart's YAxis, written for this project (the library is not served here).
package com.github.mikephil.charting.components;

/**
 * A vertical value axis (left or right of the bars); when enabled the chart writes its lowest and
 * highest value beside the bars.
 */
public class YAxis extends ComponentBase {
    private boolean customMinimum;
    private float axisMinimum;

    /** Fixes the axis' lowest value instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        this.customMinimum = true;
        this.axisMinimum = min;
    }

    public boolean isAxisMinCustom() {
        return customMinimum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
