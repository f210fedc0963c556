/*
 * Pairs a header colour scheme with a button colour scheme for tabbed panes.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

public interface TabbedPaneColorScheme {
    HeaderColorScheme getHeaderColorScheme();
    ButtonColorScheme getButtonColorScheme();
}
