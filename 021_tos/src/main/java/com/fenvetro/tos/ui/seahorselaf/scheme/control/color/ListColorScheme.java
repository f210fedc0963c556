package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of a list, its selection and its borders.
 */
public interface ListColorScheme {

    Color getListForegroundColor();

    Color getListBackgroundColor();

    Color getListSelectionForegroundColor();

    Color getListSelectionBackgroundColor();

    Color getListFocusBorderColor();

    Color getListBorderColor();
}
