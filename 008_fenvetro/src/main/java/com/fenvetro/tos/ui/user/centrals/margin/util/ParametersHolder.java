/*
 * Wraps one value with a loading status that moves through PENDING, LOADING and LOADED. Callers
 * that fetch parameters lazily can tell whether a fetch is still needed or already underway.
 */
package com.fenvetro.tos.ui.user.centrals.margin.util;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public class ParametersHolder<T> {
    @Nullable
    private T parameters;

    @NotNull
    private LoadingStatus status = LoadingStatus.PENDING;

    public boolean isPending() {
        return status == LoadingStatus.PENDING;
    }

    /**
     * Requires both a value and LOADED status. After reset, the old value is still held, but this
     * returns false.
     */
    public boolean isLoaded() {
        return parameters != null && status == LoadingStatus.LOADED;
    }

    @Nullable
    public T get() {
        return parameters;
    }

    @NotNull
    public T getOrDefault(@NotNull T defaultValue) {
        return parameters != null ? parameters : defaultValue;
    }

    public void set(@NotNull T parameters) {
        this.parameters = parameters;
        status = LoadingStatus.LOADED;
    }

    /**
     * Changes only the status; get and getOrDefault still return the previous value.
     */
    public void reset() {
        status = LoadingStatus.PENDING;
    }

    public void loading() {
        status = LoadingStatus.LOADING;
    }

    private enum LoadingStatus {
        PENDING,
        LOADING,
        LOADED
    }
}
