package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of an option dialog: its pane, its border and its shadow.
 */
public interface OptionDialogColorScheme extends OptionPaneColorScheme {

    Color getBorderColor();

    ShadowBorderColorScheme getShadowColorScheme();
}
