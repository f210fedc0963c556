package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * A scroll bar whose track is split into sections, with colors for the sections and the
 * delimiters between them.
 */
public interface SmartScrollBarColorScheme extends ScrollBarColorScheme {

    Color getSectionDelimiterColor();

    Color getSectionDelimiterDisabledColor();

    Color getSectionColor();

    Color getSectionRolloverColor();

    Color getSectionDisabledColor();
}
