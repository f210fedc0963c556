/*
 * Maps each part of the date picker calendar to a bright-palette color: the header, the grid,
 * cells in their various states, the today button and the borders. Each getter reads the palette
 * on every call and nothing is cached. Several parts share keys, so changing one key restyles all
 * of them together.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.CalendarColorScheme;

import java.awt.Color;

public class BrightPickerCalendarColorScheme implements CalendarColorScheme {

    protected final ColorPalette colorPalette;

    public BrightPickerCalendarColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    @Override
    public Color getHeaderBackgroundColor() {
        return colorPalette.getColor(B_231);
    }

    /**
     * The area behind the grid, the cell background and the grid border all use B_212, so the grid
     * border blends with the cells.
     */
    @Override
    public Color getBehindGridBackgroundColor() {
        return colorPalette.getColor(B_212);
    }

    @Override
    public Color getCellBackgroundColor() {
        return colorPalette.getColor(B_212);
    }

    /**
     * Range cells use B_202, the cell text color, with a float argument of 0.1f; the today border
     * uses the same base with 0.2f.
     */
    @Override
    public Color getCellRangeBackgroundColor() {
        return colorPalette.getColor(B_202, 0.1f);
    }

    @Override
    public Color getCellExpirationBackgroundColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getCellForegroundColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getCellTailForegroundColor() {
        return colorPalette.getColor(B_206);
    }

    @Override
    public Color getCellNotPermittedForegroundColor() {
        return colorPalette.getColor(B_207);
    }

    @Override
    public Color getCellNonTradingForegroundColor() {
        return colorPalette.getColor(B_239);
    }

    /**
     * The enabled today button shares B_202 with the cell text, while the disabled one uses B_203.
     */
    @Override
    public Color getTodayButtonEnabledColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getTodayButtonDisabledColor() {
        return colorPalette.getColor(B_203);
    }

    @Override
    public Color getTodayBorderColor() {
        return colorPalette.getColor(B_202, 0.2f);
    }

    /**
     * The outer border comes from the palette's transparent color rather than from a key.
     */
    @Override
    public Color getBorderColor() {
        return colorPalette.getTransparent();
    }

    @Override
    public Color getGridBorderColor() {
        return colorPalette.getColor(B_212);
    }

    @Override
    public Color getHeaderWeekDayColor() {
        return colorPalette.getColor(B_206);
    }
}
