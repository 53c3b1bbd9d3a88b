// Small stand-in for the country-picker library's Country, written for this project (the library is not served here).
package com.mukesh.countrypicker;

/**
 * A country: its ISO 3166 alpha-2 code (upper case, e.g. "DE") and its display name.
 */
public class Country {
    private final String code;
    private String name;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
