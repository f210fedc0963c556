/*
 * Flat toggle button with a text label whose createUI returns the vertical-text toggle button UI
 * that the given look and feel keeps among its shared UI singletons.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.SeahorseComponent;

import javax.swing.plaf.ComponentUI;

/**
 * Vertical-texted flat toggle button
 *
 */
public class VerticalTextFlatToggleButton extends FlatToggleButton implements SeahorseComponent {

    public VerticalTextFlatToggleButton(String text) {
        super(text);
    }

    @Override
    public ComponentUI createUI(SeahorseLookAndFeel laf) {
        return laf.getUiSingletons().getVerticalTextFlatToggleButtonUI();
    }
}
