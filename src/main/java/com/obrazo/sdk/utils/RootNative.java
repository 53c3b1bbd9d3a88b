/*
 * Loads the native library "tool-checker" once in a static block, records in loaded whether it
 * succeeded, and declares two native methods.
 */
package com.obrazo.sdk.utils;

class RootNative {
    public static boolean loaded = false;

    public RootNative() {
    }

    public boolean isLoaded() {
        return loaded;
    }

    static {
        try {
            System.loadLibrary("tool-checker");
            loaded = true;
        } catch (UnsatisfiedLinkError ignored) {
        }
    }

    public native int checkForRoot(Object[] pathArray);

    public native int setLogDebugMessages(boolean debug);
}
