/*
 * Panel that holds one component and shows or hides it with a sliding size animation driven by its
 * own SlideAnimationLayout.
 */
package com.fenvetro.tos.ui.controls.panel.slide;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

import java.awt.Component;
import java.awt.LayoutManager;

public class SlidePanel extends CustomPanel {

    private static final int DEFAULT_STEPS_COUNT = 8;

    public SlidePanel(Component baseComponent, int steps, boolean hAnimation, boolean leftToRight, boolean vAnimation, boolean topToBottom) {
        // The layout needs a reference to this panel, so it is installed after super. The short
        // constructor slides horizontally in 8 steps.
        super((LayoutManager)null);
        setLayout(new SlideAnimationLayout(this, steps, hAnimation, leftToRight, vAnimation, topToBottom));
        add(baseComponent);
    }

    public SlidePanel(Component baseComponent) {
        this(baseComponent, DEFAULT_STEPS_COUNT, true, false, false, false);
    }

    /**
     * The layout must still be a SlideAnimationLayout, or the cast throws.
     */
    public void setVisibleWithAnimation(boolean visible) {
        if (visible) {
            ((SlideAnimationLayout)getLayout()).fadeIn();
        } else {
            ((SlideAnimationLayout)getLayout()).fadeOut();
        }
    }
}
