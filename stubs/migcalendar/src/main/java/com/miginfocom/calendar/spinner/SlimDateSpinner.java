// Stand-in for com.miginfocom.calendar.spinner.SlimDateSpinner of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.spinner;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A date shown in a format between two arrow buttons. A press on an arrow moves the date by step
 * units of the calendar field and hands the new date to the spinner's group, which moves the other
 * spinners and the date area it drives. Dates set by the program are not handed on.
 */
public class SlimDateSpinner extends JPanel {
    private static final long serialVersionUID = 1L;

    private final TimeZone timeZone;
    private final Calendar date;
    private final int step;
    private int calendarField;
    private final DateFormat format;
    private final JLabel label = new JLabel("", SwingConstants.CENTER);
    private final AbstractButton decreaseButton = new BasicArrowButton(SwingConstants.WEST);
    private final AbstractButton increaseButton = new BasicArrowButton(SwingConstants.EAST);
    private DateSpinnerGroup group;

    public SlimDateSpinner(TimeZone timeZone, Locale locale, int step, int calendarField, DateFormat format) {
        super(new BorderLayout());
        this.timeZone = timeZone;
        this.date = Calendar.getInstance(timeZone, locale);
        this.step = step;
        this.calendarField = calendarField;
        this.format = (DateFormat) format.clone();
        this.format.setTimeZone(timeZone);
        decreaseButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                spin(-1);
            }
        });
        increaseButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                spin(1);
            }
        });
        add(decreaseButton, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
        add(increaseButton, BorderLayout.EAST);
        showDate();
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * A copy of the date.
     */
    public Calendar getDate() {
        return (Calendar) date.clone();
    }

    public void setDate(Calendar calendar) {
        date.setTimeInMillis(calendar.getTimeInMillis());
        showDate();
    }

    /**
     * The Calendar field the arrows step (Calendar.DAY_OF_YEAR, Calendar.MONTH, ...).
     */
    public void setCalendarField(int calendarField) {
        this.calendarField = calendarField;
    }

    public AbstractButton getDecreaseArrowButton() {
        return decreaseButton;
    }

    public AbstractButton getIncreaseArrowButton() {
        return increaseButton;
    }

    /**
     * Joins the group (null: none), leaving the one it was in.
     */
    public void setDateGroupConnector(DateSpinnerGroup group) {
        if (this.group != null && this.group != group)
            this.group.removeSpinner(this);
        this.group = group;
        if (group != null)
            group.join(this);
    }

    void leave(DateSpinnerGroup group) {
        if (this.group == group)
            this.group = null;
    }

    private void spin(int direction) {
        date.add(calendarField, direction * step);
        showDate();
        if (group != null)
            group.spun(this);
    }

    private void showDate() {
        label.setText(format.format(date.getTime()));
    }
}
