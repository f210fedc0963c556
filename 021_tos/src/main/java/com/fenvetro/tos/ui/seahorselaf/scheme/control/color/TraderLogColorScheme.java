/*
 * Trader log colours: background; note title, body, date and symbol; note selection background and
 * foreground; and an HTML button foreground.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

public interface TraderLogColorScheme {

    Color getBackgroundColor();

    Color getNoteTitleColor();

    Color getNoteBodyColor();

    Color getNoteDateColor();

    Color getHtmlButtonForegroundColor();

    Color getNoteSymbolColor();

    Color getNoteSelectionBackgroundColor();


    Color getNoteSelectionForegroundColor();
}
