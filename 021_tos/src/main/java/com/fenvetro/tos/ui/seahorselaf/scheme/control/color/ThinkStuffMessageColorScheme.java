/*
 * Message colours on top of base component colours: symbol links and their hover state, selection
 * border, highlighted background and text, execution-scanner background, and timestamps.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

public interface ThinkStuffMessageColorScheme extends ComponentColorScheme {

    // Symbol link
    Color getSymbolLinkColor();

    Color getSymbolLinkHoverColor();

    Color getSelectionBorderColor();

    // Highlighted
    Color getHighlightBackgroundColor();

    Color getHighlightedTextColor();

    // Execution scanner
    Color getExecutionScannerBackgroundColor();

    // Timestamp
    Color getTimestampColor();
}
