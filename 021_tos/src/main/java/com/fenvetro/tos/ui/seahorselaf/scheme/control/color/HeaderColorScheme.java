package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

/**
 * Colors of a tab header, with a separate scheme for the separators between tabs.
 */
public interface HeaderColorScheme extends ComponentColorScheme {

    ComponentColorScheme getSeparatorColorScheme();
}
