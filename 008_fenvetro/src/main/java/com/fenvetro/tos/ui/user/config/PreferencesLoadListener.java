/*
 * Callbacks for loading a preferences file: the start, the finish with an optional error, and a
 * failed version migration. A listener is kept per context under KEY, and get falls back to a
 * listener that does nothing.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PreferencesLoadListener {

    PropertyKey<PreferencesLoadListener> KEY = new PropertyKey<>();

    PreferencesLoadListener EMPTY = (f,e) -> {};

    default void loadStarted(File file) {
        // do nothing
    }

    void loadFinished(File file, @Nullable Throwable loadError);

    default void migrateToCurrentVersionFailed(File file, @NotNull String message) {
        // do nothing
    }

    @NotNull
    static PreferencesLoadListener get(ContextDescriptor cd) {
        PreferencesLoadListener listener = KEY.getValue(cd);
        // Returning EMPTY when nothing is registered means callers never need a null check.
        return listener != null ? listener : EMPTY;
    }

}
