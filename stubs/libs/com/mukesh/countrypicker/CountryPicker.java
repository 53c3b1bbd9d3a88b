// Small stand-in for the country-picker library's CountryPicker, written for this project (the library is not served here).
package com.mukesh.countrypicker;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick a country from a list dialog. The list starts as every ISO country the
 * platform's locale data knows, named in English and sorted by name; setCountries replaces it.
 * With canSearch, a text field above the list filters it by name or code.
 */
public class CountryPicker {
    private final boolean canSearch;
    private final OnCountryPickerListener listener;
    private List<Country> countries;

    private CountryPicker(Builder builder) {
        this.canSearch = builder.canSearch;
        this.listener = builder.listener;
        this.countries = allCountries();
    }

    private static List<Country> allCountries() {
        List<Country> list = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
            list.add(new Country(code, name.isEmpty() ? code : name));
        }
        Collections.sort(list, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }

    /** The country with this ISO code (any case) in the current list, or null. */
    public Country getCountryByISO(String countryIsoCode) {
        for (Country country : countries) {
            if (country.getCode().equalsIgnoreCase(countryIsoCode)) {
                return country;
            }
        }
        return null;
    }

    /** Replaces the offered countries, in the given order. */
    public void setCountries(List<Country> countries) {
        this.countries = new ArrayList<>(countries);
    }

    /**
     * Shows the list; picking a row closes the dialog and tells the listener.
     */
    public void showDialog(AppCompatActivity activity) {
        List<Country> shown = new ArrayList<>(countries);
        ArrayAdapter<Country> adapter =
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, shown);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        if (canSearch) {
            EditText search = new EditText(activity);
            search.setSingleLine(true);
            search.setHint("Search");
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String query = s.toString().trim().toLowerCase(Locale.ROOT);
                    shown.clear();
                    for (Country country : countries) {
                        if (country.getName().toLowerCase(Locale.ROOT).contains(query)
                                || country.getCode().equalsIgnoreCase(query)) {
                            shown.add(country);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            layout.addView(search, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        layout.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Select country")
                .setView(layout)
                .create();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onSelectCountry(shown.get(position));
            }
        });
        dialog.show();
    }

    /**
     * Collects the picker's settings: with(context), canSearch, listener, then build(). The
     * dialog is built on the activity given to showDialog, not on this context.
     */
    public static class Builder {
        private Context context;
        private boolean canSearch = true;
        private OnCountryPickerListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder canSearch(boolean canSearch) {
            this.canSearch = canSearch;
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
