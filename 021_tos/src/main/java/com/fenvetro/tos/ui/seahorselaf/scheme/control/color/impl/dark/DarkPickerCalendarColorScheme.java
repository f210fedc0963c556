/*
 * Answers a date picker calendar's color questions from the dark palette, one key per role, with
 * no caching: each getter calls the palette when invoked. Several roles share a key. D_104 backs
 * the area behind the grid, the cells and the grid border, and D_102 serves the cell text and the
 * enabled today button.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.CalendarColorScheme;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkPickerCalendarColorScheme implements CalendarColorScheme {

    protected final ColorPalette colorPalette;

    public DarkPickerCalendarColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getHeaderBackgroundColor() {
        return colorPalette.getColor(D_108);
    }

    @Override
    public Color getBehindGridBackgroundColor() {
        return colorPalette.getColor(D_104);
    }

    @Override
    public Color getCellBackgroundColor() {
        return colorPalette.getColor(D_104);
    }

    @Override
    public Color getCellRangeBackgroundColor() {
        // Same base key as the cell text, D_102, through the two-argument getColor with 0.1f; the
        // today border does the same with 0.2f.
        return colorPalette.getColor(D_102, 0.1f);
    }

    @Override
    public Color getCellExpirationBackgroundColor() {
        return colorPalette.getColor(D_101);
    }

    @Override
    public Color getCellForegroundColor() {
        return colorPalette.getColor(D_102);
    }

    @Override
    public Color getCellNotPermittedForegroundColor() {
        return colorPalette.getColor(D_116);
    }

    @Override
    public Color getCellNonTradingForegroundColor() {
        return colorPalette.getColor(D_138);
    }

    @Override
    public Color getCellTailForegroundColor() {
        return colorPalette.getColor(D_127);
    }

    /**
     * Enabled matches the cell text key D_102; disabled uses D_142.
     */
    @Override
    public Color getTodayButtonEnabledColor() {
        return colorPalette.getColor(D_102);
    }

    @Override
    public Color getTodayButtonDisabledColor() {
        return colorPalette.getColor(D_142);
    }

    @Override
    public Color getTodayBorderColor() {
        return colorPalette.getColor(D_102, 0.2f);
    }

    /**
     * The outer border comes from the palette's transparent color rather than a key, while the
     * grid border keeps D_104.
     */
    @Override
    public Color getBorderColor() {
        return colorPalette.getTransparent();
    }

    @Override
    public Color getGridBorderColor() {
        return colorPalette.getColor(D_104);
    }

    @Override
    public Color getHeaderWeekDayColor() {
        return colorPalette.getColor(D_112);
    }
}
