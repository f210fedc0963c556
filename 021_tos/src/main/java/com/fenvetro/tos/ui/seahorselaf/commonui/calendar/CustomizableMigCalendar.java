package com.fenvetro.tos.ui.seahorselaf.commonui.calendar;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MigCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MigCalendarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Font;

/**
 * Contract through which a calendar panel receives a color scheme, font resolver, font size
 * resolver and size scheme, and exposes them back along with a default font. SeahorseMigCalendarUI
 * casts its panel to this type and calls the four setters while installing defaults.
 */
public interface CustomizableMigCalendar {
    void setColorScheme(MigCalendarColorScheme colorScheme);

    void setFontResolver(FontResolver fontResolver);

    void setFontSizeResolver(FontSizeResolver laf);

    void setSizeScheme(MigCalendarSizeScheme migCalendarSizeScheme);

    MigCalendarColorScheme getColorScheme();

    FontResolver getFontResolver();

    FontSizeResolver getFontSizeResolver();

    MigCalendarSizeScheme getSizeScheme();

    Font getDefaultFont();
}
