/*
 * Supplies the bright-theme colors for the calendar view and its event kinds by mapping each
 * getter to a palette key. Most getters look up their key in the palette on every call. The
 * selection color and the two divider colors are instead computed once in the constructor and
 * returned from final fields. The palette passed in is kept for the object's lifetime and is open
 * to subclasses through the protected field.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MigCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

public class BrightMigCalendarColorScheme extends MigCalendarColorScheme {

    protected final ColorPalette colorPalette;

    /**
     * These three colors are derived once at construction, so unlike the other getters they do not
     * follow any later change in what the palette returns for their keys.
     */
    private final Color calendarSelectionColor;
    private final Color calendarDividerColor;
    private final Color calendarCurrentDividerColor;

    public BrightMigCalendarColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;

        // Each value comes from LAFUtil.derive applied to a palette color and an int that sets
        // only the top byte. Integer.MIN_VALUE is 0x80000000, and the two dividers share base
        // B_202 and differ only in 0x26000000 versus 0x33000000.
        calendarSelectionColor = LAFUtil.derive(colorPalette.getColor(B_211), Integer.MIN_VALUE);
        calendarDividerColor = LAFUtil.derive(colorPalette.getColor(B_202), 0x26000000);
        calendarCurrentDividerColor = LAFUtil.derive(colorPalette.getColor(B_202), 0x33000000);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getFuturesEventColor() {
        return colorPalette.getColor(B_222);
    }

    @Override
    public Color getConferenceCallsEventColor() {
        return colorPalette.getColor(B_223);
    }

    @Override
    public Color getDividentsEventColor() {
        return colorPalette.getColor(B_219);
    }

    @Override
    public Color getEarningsEventColor() {
        // Earnings and splits events share B_245, so they cannot be told apart by color; to
        // separate them, one of these two getters needs its own key.
        return colorPalette.getColor(B_245);
    }

    @Override
    public Color getSplitsEventColor() {
        return colorPalette.getColor(B_245);
    }

    @Override
    public Color getNewsEventColor() {
        return colorPalette.getColor(B_210);
    }

    @Override
    public Color getEconEventColor() {
        return colorPalette.getColor(B_214);
    }

    @Override
    public Color getIpoEventColor() {
        return colorPalette.getColor(B_217);
    }

    @Override
    public Color getCalendarBackgroundColor() {
        // This uses the same key as getBackgroundColor, so the calendar area and the component
        // background always match under this scheme.
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getCalendarSelectionColor() {
        return calendarSelectionColor;
    }

    @Override
    public Color getCalendarDividerColor() {
        return calendarDividerColor;
    }

    @Override
    public Color getCalendarCurrentDividerColor() {
        return calendarCurrentDividerColor;
    }

    @Override
    public Color getCalendarHeaderBackgroundColor() {
        return colorPalette.getColor(B_212);
    }

    @Override
    public Color getCalendarHeaderForegroundColor() {
        return colorPalette.getColor(B_206);
    }

    @Override
    public Color getCalendarHeaderSelectionForegroundColor() {
        return colorPalette.getColor(B_202);
    }

    @Override
    public Color getCalendarMonthDayLabelColor() {
        return colorPalette.getColor(B_235);
    }

    @Override
    public Color getCalendarMonthSelectedDayLabelColor() {
        return colorPalette.getColor(B_236);
    }

    @Override
    public Color getCalendarSpinnerBackground() {
        // The spinner background uses B_235, the same key as the month day labels.
        return colorPalette.getColor(B_235);
    }
}
