package com.fenvetro.tos.ui.user.calendar.util;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NonNls;

/**
 * Constants shared by the calendar's views and the hubs that feed them.
 */
public class CalendarConstants {
    /**
     * The source that the main calendar layout's categories and activities are brokered under.
     */
    @NonNls
    public static final Object CALENDAR_MAIN_LAYOUT_SOURCE = "CalendarMainLayout";

    /**
     * A transparent 16x16 icon, for calendars that have none.
     */
    public static final Icon EMPTY_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

    private CalendarConstants() {
    }
}
