/*
 * Fallback loader for sources without a real loader. It reports only the video id and never calls
 * closedCaptionLoaded or closedCaptionFailed. One shared instance serves every caller.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
final class ClosedCaptionsEmptyLoader implements ClosedCaptionsLoader {
    static final ClosedCaptionsLoader INSTANCE = new ClosedCaptionsEmptyLoader();

    private ClosedCaptionsEmptyLoader() {
    }

    @Override
    public void load(@NotNull String token, @NotNull Map<String, String> properties, @NotNull String videoId,
                     @NotNull ClosedCaptionsListener listener) {
        listener.setClosedCaptionId(videoId);
    }
}
