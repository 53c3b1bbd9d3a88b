// Small stand-in for MPAndroidChart's Description, written for this project (the library is not served here).
package com.github.mikephil.charting.components;

/**
 * A short text drawn at the bottom right of the chart while enabled.
 */
public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
