// Small stand-in for the country-picker library's listener, written for this project (the library is not served here).
package com.mukesh.countrypicker;

/**
 * Told which country the user picked in the dialog.
 */
public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
