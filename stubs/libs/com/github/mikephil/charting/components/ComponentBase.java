// Small stand-in for MPAndroidChart's chart component base, written for this project (the library is not served here).
package com.github.mikephil.charting.components;

/**
 * A part of a chart that is drawn only while enabled (all are enabled at first).
 */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
