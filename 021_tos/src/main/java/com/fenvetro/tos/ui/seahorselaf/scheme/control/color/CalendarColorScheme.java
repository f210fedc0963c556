package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of the date calendar: header, grid, day cells in their states and the today button.
 */
public interface CalendarColorScheme {

    Color getHeaderBackgroundColor();

    Color getBehindGridBackgroundColor();

    Color getCellBackgroundColor();

    Color getCellRangeBackgroundColor();

    Color getCellExpirationBackgroundColor();

    Color getCellForegroundColor();

    Color getCellTailForegroundColor();

    Color getCellNotPermittedForegroundColor();

    Color getCellNonTradingForegroundColor();

    Color getTodayButtonEnabledColor();

    Color getTodayButtonDisabledColor();

    Color getTodayBorderColor();

    Color getBorderColor();

    Color getGridBorderColor();

    Color getHeaderWeekDayColor();
}
