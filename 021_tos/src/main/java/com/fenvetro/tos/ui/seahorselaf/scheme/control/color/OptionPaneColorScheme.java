package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of an option pane: the component colors of its body and a separate title foreground.
 */
public interface OptionPaneColorScheme extends ComponentColorScheme {

    Color getTitleForegroundColor();
}
