// Small stand-in for MPAndroidChart's Legend, written for this project (the library is not served here).
package com.github.mikephil.charting.components;

/**
 * The data set's label with its first colour, drawn at the bottom left while enabled.
 */
public class Legend extends ComponentBase {
}
