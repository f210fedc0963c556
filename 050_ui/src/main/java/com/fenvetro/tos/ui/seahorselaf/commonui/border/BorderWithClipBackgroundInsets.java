package com.fenvetro.tos.ui.seahorselaf.commonui.border;

import java.awt.Component;
import java.awt.Insets;

/**
 * Implementations may fill and return the passed Insets instead of allocating a new one.
 */
public interface BorderWithClipBackgroundInsets {
    /**
     * Returns background clip insets.
     * Call if outsideBorder and insideBorder implements this interface.
     */
    Insets getClipBackgroundInsets(Component c, Insets insets);
}
