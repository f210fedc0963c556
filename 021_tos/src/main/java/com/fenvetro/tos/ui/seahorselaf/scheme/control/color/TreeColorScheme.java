/*
 * Tree colours: base component colours plus foreground and background for the selection.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

public interface TreeColorScheme extends ComponentColorScheme {
    Color getSelectionForegroundColor();
    Color getSelectionBackgroundColor();
}
