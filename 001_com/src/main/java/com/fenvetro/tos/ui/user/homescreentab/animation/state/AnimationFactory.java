/*
 * Builds a transition component from before and after snapshots.
 */
package com.fenvetro.tos.ui.user.homescreentab.animation.state;

import java.awt.image.BufferedImage;

public interface AnimationFactory {
    StateChangeAnimation create(BufferedImage from, BufferedImage to);
}
