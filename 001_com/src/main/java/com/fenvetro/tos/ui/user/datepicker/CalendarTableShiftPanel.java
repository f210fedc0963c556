/*
 * Holds two icon buttons that report the same signed delta to a DateShiftListener, one for
 * Calendar.MONTH and one for Calendar.YEAR.
 */
package com.fenvetro.tos.ui.user.datepicker;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JPanel;

class CalendarTableShiftPanel extends JPanel {

    private final DateShiftListener dateShiftListener;
    private final int delta;

    CalendarTableShiftPanel(IconFontCharacter monthFontChar, IconFontCharacter yearFontChar,
        DateShiftListener dateShiftListener, int delta)
    {
        super(new BorderLayout());
        this.dateShiftListener = dateShiftListener;
        this.delta = delta;
        // With a positive delta the month button goes west and the year button east; with a
        // negative delta the sides are swapped, so the two panels mirror each other.
        String monthConstraint = delta > 0 ? BorderLayout.WEST : BorderLayout.EAST;
        String yearConstraint = delta > 0 ? BorderLayout.EAST : BorderLayout.WEST;
        add(createShiftButton(monthFontChar, Calendar.MONTH), monthConstraint);
        add(createShiftButton(yearFontChar, Calendar.YEAR), yearConstraint);
    }

    private JButton createShiftButton(IconFontCharacter iconFontCharacter, int calendarField) {
        JButton shiftButton = UIName.set(new IconButton(iconFontCharacter),
            "CalendarTableShiftPanel.1");
        setFocusable(false);
        // Each button passes its own calendar field and the panel's delta, so one listener can
        // handle all four buttons.
        shiftButton.addActionListener(e -> dateShiftListener.dateShifted(calendarField, delta));
        return shiftButton;
    }

    interface DateShiftListener {
        void dateShifted(int calendarField, int delta);
    }

}
