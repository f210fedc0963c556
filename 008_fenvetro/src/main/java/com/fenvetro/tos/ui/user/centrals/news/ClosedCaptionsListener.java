/*
 * Callback contract for caption loading. setClosedCaptionId is what callers receive when nothing
 * is loaded, whether for lack of a central, a token or a loader. The other two methods deliver a
 * caption file or a failure for an id. EMPTY ignores all three calls.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface ClosedCaptionsListener {

    ClosedCaptionsListener EMPTY = new ClosedCaptionsListener() {

        @Override
        public void setClosedCaptionId(@NotNull String id) {
        }

        @Override
        public void closedCaptionLoaded(@NotNull String id, @NotNull File file) {
        }

        @Override
        public void closedCaptionFailed(@NotNull String id) {
        }
    };

    void setClosedCaptionId(@NotNull String id);

    void closedCaptionLoaded(@NotNull String id, @NotNull File file);

    void closedCaptionFailed(@NotNull String id);
}
