/*
 * Immutable holder for a CPU sample: a statFile string, an overall CPU value, a list of items and
 * an error flag. The shorter constructors chain to the four-argument one; the error-only form
 * records a failed sample with overallCpu set to -1 and an empty list.
 */
package com.obrazo.sdk.utils;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CpuData {

    @NotNull
    public final String statFile;
    public final int overallCpu;
    /**
     * Raw List, so element types are not checked when items are read.
     */
    public final List items;
    public final boolean hasError;

    public CpuData(@NotNull String statFile, int overallCpu, @NotNull List items, boolean hasError) {
        this.statFile = statFile;
        this.overallCpu = overallCpu;
        this.items = items;
        this.hasError = hasError;
    }

    public CpuData(@NotNull String statFile, int overallCpu, @NotNull List items) {
        this(statFile, overallCpu, items, false);
    }

    /**
     * For error results, -1 and an empty list stand in for the missing reading.
     */
    public CpuData(@NotNull String statFile, boolean hasError) {
        this(statFile, -1, Collections.emptyList(), hasError);
    }

    public final boolean getHasError() {
        return hasError;
    }

    public final int getOverallCpu() {
        return overallCpu;
    }

    @NotNull
    public final String getStatFile() {
        return statFile;
    }
}
