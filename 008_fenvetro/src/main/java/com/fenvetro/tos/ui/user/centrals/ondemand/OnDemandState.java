/*
 * Playback states; PAUSED is the model default and the agent fallback.
 */
package com.fenvetro.tos.ui.user.centrals.ondemand;

public enum OnDemandState {
    PAUSED,
    PLAYING,
    FAST_FORWARD
}
