/*
 * Rotates featured slide views with a 5000 period passed to the base animation panel, and pauses
 * rotation while the current slide is expanded. Moving to another slide collapses it.
 */
package com.fenvetro.tos.ui.user.homescreentab.feature;

import com.fenvetro.tos.ui.user.homescreentab.animation.state.AnimationPanel;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
class FeaturedContentAnimationPanel extends AnimationPanel<FeaturedContentView> {

    FeaturedContentAnimationPanel(@NotNull List<FeaturedContentView> slides) {
        super(slides, 5000);
    }

    @Override
    protected void start() {
        checkTimer();
    }

    @Override
    protected void checkTimer() {
        // A running timer stops once the current slide expands, and a stopped one restarts once it
        // is collapsed again.
        if (timer.isRunning()) {
            if (getCurrentSlide().isExpanded()) {
                timer.stop();
            }
        } else {
            if (!getCurrentSlide().isExpanded()) {
                timer.restart();
            }
        }
    }

    @Override
    protected void onIndexChanged() {
        // The slide is collapsed on each index change, so its listeners update and the timer check
        // can resume rotation.
        getCurrentSlide().setExpanded(false);
    }

}
