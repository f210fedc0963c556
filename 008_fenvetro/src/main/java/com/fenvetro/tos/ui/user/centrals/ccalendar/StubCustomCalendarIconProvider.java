/*
 * Decodes no SVG data and knows no icon names. With it, the central stores
 * CalendarConstants.EMPTY_ICON for every calendar it decodes, and
 * CustomCalendarAgent.getIconForCalendar returns that same empty icon for every calendar.
 */
package com.fenvetro.tos.ui.user.centrals.ccalendar;

import com.fenvetro.tos.ui.user.calendar.util.CalendarConstants;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StubCustomCalendarIconProvider implements CustomCalendarIconProvider{
    @Nullable
    @Override
    public Icon getSvgIcon(byte[] data) {
        // stub implementation
        return null;
    }

    @Nullable
    @Override
    public Icon getIconByName(@NotNull String name) {
        // stub implementation
        return null;
    }

    @NotNull
    @Override
    public Icon getDefaultIcon() {
        return CalendarConstants.EMPTY_ICON;
    }
}
