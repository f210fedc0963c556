/*
 * Holds shared sizing constants for Schwab-style controls, used as arc multipliers and sizes by
 * the painting code. Each focus arc multiplier is its border multiplier plus a fixed 0.5, so a
 * focus outline gets a larger arc than the border it surrounds.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;

public class SchwabUIDefaults {
    public static final float LABEL_CONTROL_V_GAP = 0.5f;

    public static final float BORDER_ARC_MULTIPLIER = SeahorseDrawing.calculateArcMultiplier(1f);
    public static final float FOCUS_AND_BORDER_ARC_DIFF = 0.5f;
    public static final float FOCUS_ARC_MULTIPLIER = BORDER_ARC_MULTIPLIER + FOCUS_AND_BORDER_ARC_DIFF;

    /**
     * The extra pair follows the same rule as the base pair but starts from 0.8 instead of 1.
     */
    public static final float EXTRA_BORDER_ARC_MULTIPLIER = SeahorseDrawing.calculateArcMultiplier(0.8f);
    public static final float EXTRA_FOCUS_ARC_MULTIPLIER = EXTRA_BORDER_ARC_MULTIPLIER + FOCUS_AND_BORDER_ARC_DIFF;

    public static final float BUTTON_WIDTH = 15;
    public static final float BUTTON_HEIGHT = Spacing.XXXL.fs();

    public static final float CHECK_BOX_SIZE_FS = 1;
    public static final float CHECK_BOX_THICKNESS_FS = 0.05f;
    public static final float CHECK_BOX_ARC_MULTIPLIER = 1.5f;

    private SchwabUIDefaults() {
    }
}
