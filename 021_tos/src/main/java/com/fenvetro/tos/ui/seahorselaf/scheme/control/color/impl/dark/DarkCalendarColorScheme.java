/*
 * Supplies every color a dark calendar needs: header, grid and cell backgrounds; cell text for
 * ordinary, not-permitted, non-trading and tail days; the today button; and the borders. Each
 * getter is a single palette lookup with no state beyond the palette, so each result depends only
 * on its key and the optional float.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.CalendarColorScheme;

import java.awt.Color;

public class DarkCalendarColorScheme implements CalendarColorScheme {

    protected final ColorPalette colorPalette;

    public DarkCalendarColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getHeaderBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_108);
    }

    @Override
    public Color getBehindGridBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_104);
    }

    /**
     * The cell background and the area behind the grid share D_104, so they resolve to the same
     * color.
     */
    @Override
    public Color getCellBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_104);
    }

    /**
     * Range cells take their color from the D_102 text key through the float overload (0.1f), not
     * from a background key.
     */
    @Override
    public Color getCellRangeBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.1f);
    }

    @Override
    public Color getCellExpirationBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getCellForegroundColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getCellNotPermittedForegroundColor() {
        return colorPalette.getColor(ColorKey.D_116);
    }

    @Override
    public Color getCellNonTradingForegroundColor() {
        return colorPalette.getColor(ColorKey.D_138);
    }

    @Override
    public Color getCellTailForegroundColor() {
        return colorPalette.getColor(ColorKey.D_127);
    }

    /**
     * The enabled today button uses D_102, the same key as ordinary cell text; the disabled state
     * uses D_142.
     */
    @Override
    public Color getTodayButtonEnabledColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getTodayButtonDisabledColor() {
        return colorPalette.getColor(ColorKey.D_142);
    }

    /**
     * The today border and the general border make the identical call (D_102 with 0.2f). Changing
     * one without the other makes them differ.
     */
    @Override
    public Color getTodayBorderColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.2f);
    }

    @Override
    public Color getBorderColor() {
        return colorPalette.getColor(ColorKey.D_102, 0.2f);
    }

    @Override
    public Color getGridBorderColor() {
        return colorPalette.getColor(ColorKey.D_161);
    }

    @Override
    public Color getHeaderWeekDayColor() {
        return colorPalette.getColor(ColorKey.D_112);
    }

}
