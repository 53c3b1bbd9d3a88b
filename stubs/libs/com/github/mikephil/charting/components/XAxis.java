// Small stand-in for MPAndroidChart's XAxis, written for this project (the library is not served here).
package com.github.mikephil.charting.components;

/**
 * The horizontal axis below the bars; when enabled the chart writes x values under it.
 */
public class XAxis extends ComponentBase {
}
