/*
 * Fetches captions for one news source from that source's token, the shared provider properties
 * and the video id, and reports results to the listener.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
interface ClosedCaptionsLoader {

    void load(@NotNull String token, @NotNull Map<String, String> options, @NotNull String videoId,
              @NotNull ClosedCaptionsListener listener);
}
