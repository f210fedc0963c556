/*
 * Groups an option dialog's pixel border thickness with its shadow-border and option-pane size
 * schemes.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

public interface OptionDialogSizeScheme {

    /**
     * Returns border thickness in pixels.
     */
    float getBorderThickness();

    ShadowBorderSizeScheme getShadowSizeScheme();

    OptionPaneSizeScheme getOptionPaneSizeScheme();
}
