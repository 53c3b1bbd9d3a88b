/*
 * Stores the Android Context passed at construction and nothing else.
 */
package com.obrazo.sdk.utils;

import android.content.Context;

public class FileLoggingTree {

    public Context context;

    public FileLoggingTree(Context context) {
        this.context = context;
    }
}
