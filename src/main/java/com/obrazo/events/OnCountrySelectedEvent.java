/*
 * Carries one immutable silent flag, fixed when the object is constructed.
 */
package com.obrazo.events;

public class OnCountrySelectedEvent {

    public final boolean silent;

    public OnCountrySelectedEvent(boolean silent) {
        this.silent = silent;
    }
}
