package com.fenvetro.tos.ui.user.util;

/**
 * Defines how popup will be positioned.
 * <ul>
 * <li>FLOATING - popup will be positioned on the icon itself</li>
 * <li>FIXED - popup will be positioned in the bottom of the icon with no offset</li>
 * <li>FIXED_AVOID_OFF_SCREEN - popup will be positioned in the bottom of the icon with no offset.
 * When the part of the popup that appears off screen, it will be positioned as close to the icon
 * as possible and will overlap the icon instead of overflowing the screen.</li>
 * </ul>
 */
public enum PopupPosition {
    /**
     * Only FIXED_AVOID_OFF_SCREEN gives up the below-icon position, overlapping the icon to stay
     * on screen.
     */
    FLOATING, FIXED, FIXED_AVOID_OFF_SCREEN
}
