package com.fenvetro.tos.ui.seahorselaf.commonui.common;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

import javax.swing.plaf.ComponentUI;

/**
 * Interface for components which create their own {@link ComponentUI} for a given {@link SeahorseLookAndFeel}.
 */
public interface SeahorseComponent {
    /**
     * Called with the look and feel in use; returns the UI delegate for the implementing
     * component.
     */
    ComponentUI createUI(SeahorseLookAndFeel laf);
}
