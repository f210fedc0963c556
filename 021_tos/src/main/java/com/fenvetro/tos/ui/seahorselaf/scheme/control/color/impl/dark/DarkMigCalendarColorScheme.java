/*
 * Supplies the dark calendar colors by mapping each color role of MigCalendarColorScheme to a key
 * of the shared ColorPalette. Most getters look their key up on every call. The selection color
 * and the two divider colors are instead derived once in the constructor through LAFUtil.derive
 * and kept in final fields. If the palette later answers differently for D_134 or D_102, those
 * three stay as built while the other getters follow the palette.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MigCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

public class DarkMigCalendarColorScheme extends MigCalendarColorScheme {

    protected final ColorPalette colorPalette;

    /**
     * A null palette throws here, at the first getColor call, rather than later in a getter.
     */
    public DarkMigCalendarColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
        calendarSelectionColor = LAFUtil.derive(colorPalette.getColor(D_134), 0x80000000);
        // Both divider colors start from D_102 and differ only in the int passed to derive, so
        // changing one leaves the other as it is.
        calendarDividerColor = LAFUtil.derive(colorPalette.getColor(D_102), 0x26000000);
        calendarCurrentDividerColor = LAFUtil.derive(colorPalette.getColor(D_102), 0x33000000);
    }

    @Override
    public Color getBackgroundColor() {
        return colorPalette.getColor(D_101);
    }

    @Override
    public Color getFuturesEventColor() {
        return colorPalette.getColor(D_137);
    }

    @Override
    public Color getConferenceCallsEventColor() {
        return colorPalette.getColor(D_121);
    }

    @Override
    public Color getDividentsEventColor() {
        return colorPalette.getColor(D_117);
    }

    /**
     * Shares D_156 with getSplitsEventColor, so both event kinds get the same color.
     */
    @Override
    public Color getEarningsEventColor() {
        return colorPalette.getColor(D_156);
    }

    @Override
    public Color getSplitsEventColor() {
        return colorPalette.getColor(D_156);
    }

    @Override
    public Color getNewsEventColor() {
        return colorPalette.getColor(D_111);
    }

    @Override
    public Color getEconEventColor() {
        return colorPalette.getColor(D_147);
    }

    @Override
    public Color getIpoEventColor() {
        return colorPalette.getColor(D_139);
    }

    /**
     * Same key, D_101, as getBackgroundColor.
     */
    @Override
    public Color getCalendarBackgroundColor() {
        return colorPalette.getColor(D_101);
    }

    /**
     * Results of derive, set once in the constructor and returned unchanged by the getters below.
     */
    private final Color calendarSelectionColor;
    private final Color calendarDividerColor;
    private final Color calendarCurrentDividerColor;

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
        return colorPalette.getColor(D_141);
    }

    @Override
    public Color getCalendarHeaderForegroundColor() {
        return colorPalette.getColor(D_106);
    }

    @Override
    public Color getCalendarHeaderSelectionForegroundColor() {
        return colorPalette.getColor(D_142);
    }

    @Override
    public Color getCalendarMonthDayLabelColor() {
        return colorPalette.getColor(D_108);
    }

    @Override
    public Color getCalendarMonthSelectedDayLabelColor() {
        return colorPalette.getColor(D_110);
    }

    @Override
    public Color getCalendarSpinnerBackground() {
        return colorPalette.getColor(D_161);
    }
}
