/*
 * A callback that runs a BookMap analytics action against a reporter; the one-argument form passes
 * null as its data.
 */
package com.fenvetro.tos.ui.user.bookmap.analytics;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
@FunctionalInterface
public interface BookMapAnalyticsAction {
    void perform(@NotNull BookMapAnalyticsReporter reporter, @Nullable Object data);

    default void perform(@NotNull BookMapAnalyticsReporter reporter) {
        perform(reporter, null);
    }
}
