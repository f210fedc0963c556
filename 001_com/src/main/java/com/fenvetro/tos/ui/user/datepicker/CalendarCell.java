/*
 * Shows one day number of a calendar grid as a label and keeps a private copy of that day's
 * Calendar, plus display flags such as today, other month, in range, permitted, trading and
 * expiration Friday. A mouse press on a permitted cell hands its date to the owning
 * GridCalendarTable, and the table notifies its range listeners only when that call returns true.
 * The nested UI reads the flags each time it paints: it stacks background fills, picks one
 * foreground colour, and draws a border only for today. Each updateUI builds a fresh UI from the
 * table's display mode, which selects the picker or the plain calendar color scheme.
 */
package com.fenvetro.tos.ui.user.datepicker;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.CalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;

public class CalendarCell extends JLabel {
    private final GridCalendarTable calendarTable;
    private boolean today;
    private boolean nextOrPreviousMonth;
    private boolean inSelectedRange;
    private boolean permitted = true;
    private boolean trading = true;
    private boolean expirationFriday;

    /**
     * The JLabel super constructor calls updateUI before calendarTable is assigned; this final
     * flag is still false at that point, so updateUI returns early instead of reading a null
     * table.
     */
    private final boolean isInitialized;
    private final Calendar calendar;

    CalendarCell(GridCalendarTable calendarTable, int number, boolean isToday,
                 boolean ntail, Calendar isCal) {
        super(Integer.toString(number), CENTER);
        this.calendarTable = calendarTable;
        // The cell works on its own clone, so later changes to the caller's calendar do not move
        // this cell's date, and updateTimeZone changes only the copy.
        this.calendar = (Calendar) isCal.clone();
        this.today = isToday;
        this.nextOrPreviousMonth = ntail;

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent me) {
                // Presses on cells that are not permitted are ignored; listeners hear of a press
                // only when innerSetRangeDate returns true.
                if (permitted && calendarTable.innerSetRangeDate(calendar)) {
                    calendarTable.notifyRangeChanged();
                }
            }
        });

        isInitialized = true;
        setOpaque(false);
        // This is the first updateUI call that does real work, because calendarTable and
        // isInitialized are set by now, so the CalendarCellUI gets installed here.
        updateUI();
    }

    void updateTimeZone(TimeZone timeZone) {
        // re-setting a field makes the calendar recompute its time from the fields in the new zone
        calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR));
        this.calendar.setTimeZone(timeZone);
    }

    /**
     * Returns the live calendar rather than a copy, so any change a caller makes also changes this
     * cell's date and getTime.
     */
    Calendar getCalendar() {
        return calendar;
    }

    long getTime() {
        return calendar.getTimeInMillis();
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean isNextOrPreviousMonth() {
        return nextOrPreviousMonth;
    }

    public void setNextOrPreviousMonth(boolean nextOrPreviousMonth) {
        this.nextOrPreviousMonth = nextOrPreviousMonth;
    }

    public boolean isInSelectedRange() {
        return inSelectedRange;
    }

    public void setInSelectedRange(boolean inSelectedRange) {
        this.inSelectedRange = inSelectedRange;
    }

    public boolean isPermitted() {
        return permitted;
    }

    public void setPermitted(boolean permitted) {
        this.permitted = permitted;
    }

    public boolean isTrading() {
        return trading;
    }

    public void setTrading(boolean trading) {
        this.trading = trading;
    }

    public boolean isExpirationFriday() {
        return expirationFriday;
    }

    public void setExpirationFriday(boolean expirationFriday) {
        this.expirationFriday = expirationFriday;
    }

    @Override
    public void updateUI() {
        if (!isInitialized) {
            return;
        }

        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        // A new UI instance is created on every call, so a changed display mode or color scheme
        // takes effect on the next look-and-feel update.
        setUI(new CalendarCellUI(laf, calendarTable.getDisplayMode()));
    }

    public static class CalendarCellUI extends SeahorseLabelUI {
        private final CalendarColorScheme colorScheme;
        private int width;
        private int height;

        public CalendarCellUI(SeahorseLookAndFeel laf, HeaderedCalendarTable.HeaderedCalendarTableMode mode) {
            super(laf);
            ColorScheme cs = laf.getColorScheme();
            // PICKER mode uses the picker color scheme; every other mode falls back to the general
            // calendar scheme.
            this.colorScheme = mode == HeaderedCalendarTable.HeaderedCalendarTableMode.PICKER ?
                cs.getCalendarPickerColorScheme() :
                cs.getCalendarColorScheme();
        }

        @Override
        protected void installDefaults(JLabel c) {
            super.installDefaults(c);

            c.setVerticalAlignment(JLabel.CENTER);
            // Every cell gets a TodayBorder, and whether it is drawn is decided at paint time from
            // isToday, so setToday needs no border change. Its thickness is a tenth of a font-size
            // unit, converted to pixels.
            c.setBorder(new TodayBorder((CalendarCell) c, colorScheme.getTodayBorderColor(), LAFUtil.convertFontSizeToPixels(laf, .1f)));
            // The size is fixed in font-size units, 2.5 wide and 1.8 tall, and converted to pixels
            // through the look and feel, so cells grow with the font.
            width = laf.getFontSizeResolver().convertFontSizeToPixels(2.5f);
            height = laf.getFontSizeResolver().convertFontSizeToPixels(1.8f);
        }

        @Override
        public void update(Graphics g, JComponent c) {
            CalendarCell cell = (CalendarCell) c;
            Color background;
            Color foreground;

            // Fills are stacked in order: base, then expiration Friday, then selected range. When
            // a cell is both an expiration Friday and in range, the range colour covers the
            // expiration colour.
            background = colorScheme.getCellBackgroundColor();
            g.setColor(background);
            g.fillRect(0, 0, c.getWidth(), c.getHeight());

            if (cell.isExpirationFriday()) {
                background = colorScheme.getCellExpirationBackgroundColor();
                g.setColor(background);
                g.fillRect(0, 0, c.getWidth(), c.getHeight());
            }

            if (cell.isInSelectedRange()) {
                background = colorScheme.getCellRangeBackgroundColor();
                g.setColor(background);
                g.fillRect(0, 0, c.getWidth(), c.getHeight());
            }

            // Foreground priority is: not permitted first, then days from another month, then
            // non-trading days. For example, a non-permitted, non-trading day from the next month
            // gets the not-permitted colour.
            if (!cell.isPermitted()) {
                foreground = colorScheme.getCellNotPermittedForegroundColor();
            } else if (cell.isNextOrPreviousMonth()) {
                foreground = colorScheme.getCellTailForegroundColor();
            } else if (!cell.isTrading()) {
                foreground = colorScheme.getCellNonTradingForegroundColor();
            } else {
                foreground = colorScheme.getCellForegroundColor();
            }

            // The foreground must be set before paint, because label painting draws the text in
            // the component's foreground colour.
            cell.setForeground(foreground);

            // paint is called directly, not super.update, so only the text is drawn over the fills
            // painted above.
            paint(g, cell);
        }

        @Override
        public Dimension getPreferredSize(JComponent c) {
            // The text and insets are ignored; every cell reports the same size, computed in
            // installDefaults.
            return new Dimension(width, height);
        }

        private static final class TodayBorder extends LineBorder {
            private final CalendarCell cell;

            public TodayBorder(CalendarCell cell, Color color, int thickness) {
                super(color, thickness);
                this.cell = cell;
            }

            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                // Only the today cell draws the line; all other cells keep the border's insets but
                // paint nothing.
                if (cell.isToday()) {
                    super.paintBorder(c, g, x, y, width, height);
                }
            }
        }
    }
}
