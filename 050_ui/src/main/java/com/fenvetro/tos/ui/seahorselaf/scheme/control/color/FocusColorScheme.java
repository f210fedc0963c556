/*
 * Supplies the single color used to show that a control has focus.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

public interface FocusColorScheme {

    Color getFocusColor();
}
