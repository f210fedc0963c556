/*
 * Told true when a transition starts and false when it ends.
 */
package com.fenvetro.tos.ui.user.homescreentab.animation.state;

public interface AnimationProgressListener {
    void animationProgress(boolean inProgress);
}
