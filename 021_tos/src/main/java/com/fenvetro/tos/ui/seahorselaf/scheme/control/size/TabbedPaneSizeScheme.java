package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

/**
 * Tabbed pane size scheme
 */
public interface TabbedPaneSizeScheme {

    /**
     * Uses the same header type as the drop-down panel header.
     */
    HeaderSizeScheme getHeaderSizeScheme();

    /**
     * Size scheme of the "+" (new tab) button that opens the "add new tab" menu.
     */
    ButtonSizeScheme getButtonSizeScheme();
}
