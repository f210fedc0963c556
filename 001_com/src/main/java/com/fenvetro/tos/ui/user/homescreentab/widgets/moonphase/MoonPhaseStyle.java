/*
 * The two image styles for the moon picture, with HAND_DRAWN as the default.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.moonphase;

public enum MoonPhaseStyle {
    ICON,
    HAND_DRAWN;

    public static MoonPhaseStyle getDefaultStyle() {
        return HAND_DRAWN;
    }
}
