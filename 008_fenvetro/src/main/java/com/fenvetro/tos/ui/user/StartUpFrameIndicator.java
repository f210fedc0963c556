/*
 * Declares one method, nextStage, taking a nullable String, and StartUpFrame extends it.
 */
package com.fenvetro.tos.ui.user;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@NonNls
public interface StartUpFrameIndicator {
    void nextStage(@Nullable String ignore);
}
