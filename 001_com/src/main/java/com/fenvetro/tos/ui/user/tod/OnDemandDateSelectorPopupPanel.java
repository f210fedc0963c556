/*
 * Date-and-time selector for the OnDemand popup: a calendar for choosing the day sits above a row
 * holding a time spinner and a Go button. The chosen instant is kept in selectedTime, clamped into
 * the allowed range at construction. A day picked in the calendar replaces it through
 * dateSelected, and a spinner change rebuilds it from the current day plus the spinner's hour,
 * minute and second. Callers attach their own action to the button obtained from getOkButton and
 * read the result with getSelectedTime.
 */
package com.fenvetro.tos.ui.user.tod;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.calendar.datepicker.CalendarTablePopup;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.TimeSpinnerControl;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.TimeUpDownSpinnerModel;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OnDemandDateSelectorPopupPanel extends JPanel implements CalendarTablePopup.DateSelectionListener, ChangeListener {

    public static final String GO_BUTTON = LocalizerHook.getString_u("userbase.tod.OnDemandDateSelectorPopupPanel.Go", "Go!");
    public static final String TIME = LocalizerHook.getString_u("userbase.tod.OnDemandDateSelectorPopupPanel.Time", "Time: ");

    private final TimeZone timeZone;
    /**
     * Epoch milliseconds, interpreted in timeZone; holds whichever value the calendar or the
     * spinner wrote last.
     */
    private long selectedTime;
    private TimeSpinnerControl timeUpDownControl;

    private final long timeStart;
    private final long timeEnd;
    private JButton okButton;

    public OnDemandDateSelectorPopupPanel(long selectedTime, TimeZone timeZone, long timeStart, long timeEnd) {
        super(new BorderLayout());

        this.timeZone = timeZone;

        // Clamps into the range. With start 1000 and end 5000, an input of 7000 becomes 5000 and
        // an input of 200 becomes 1000.
        selectedTime = Math.max(selectedTime, timeStart);
        selectedTime = Math.min(selectedTime, timeEnd);
        this.selectedTime = selectedTime;

        this.timeStart = timeStart;
        this.timeEnd = timeEnd;

        CalendarTablePopup calendarTablePopup = UIName.set(new CalendarTablePopup(
                selectedTime, timeZone),
                "OnDemandDateSelectorPopupPanel.4");

        // The calendar range both starts and ends at the clamped selection, and the selectable
        // time bounds are passed separately.
        calendarTablePopup.setRange(timeZone, selectedTime, selectedTime);
        calendarTablePopup.setDateSelectionListener(this);
        calendarTablePopup.setTimeBounds(timeStart, timeEnd);

        // Must run before createBottomPanel, which adds the spinner and button created here and
        // would otherwise find them null.
        initBottomControls();

        add(calendarTablePopup, BorderLayout.CENTER);
        add(createBottomPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void dateSelected(Date date) {
        selectedTime = date.getTime();
    }

    private void initBottomControls() {
        // The spinner is bounded by the same start and end as the calendar and starts at the
        // selected time in the same zone.
        TimeUpDownSpinnerModel model = new TimeUpDownSpinnerModel(1,
                new Date(timeStart),
                new Date(timeEnd),
                new Date(selectedTime),
                timeZone);
        timeUpDownControl = UIName.set(new TimeSpinnerControl(model),
                "OnDemandDateSelectorPopupPanel.5");

        timeUpDownControl.addChangeListener(this);
        okButton = UIName.set(new JButton(GO_BUTTON), "OnDemandDateSelectorPopupPanel.6");
    }

    private JPanel createBottomPanel() {
        CustomPanel p = UIName.set(new CustomPanel(new BorderLayout()),
                "OnDemandDateSelectorPopupPanel.1");
        JPanel w = UIName.set(new JPanel(new OneLineFlowLayout()),
                "OnDemandDateSelectorPopupPanel.2");
        w.add(UIName.set(new JLabel(TIME), "OnDemandDateSelectorPopupPanel.3"));
        w.add(timeUpDownControl);
        p.add(okButton, BorderLayout.EAST);
        p.add(w, BorderLayout.WEST);
        p.setColorSchemeGetter(PANEL_COLOR_SCHEME_GETTER);
        p.setBorder(new SeahorseEmptyBorder(.5f));
        return p;
    }

    /**
     * The dark and bright variants are identical: the bottom panel takes the calendar picker's
     * header background color, and the second supplier returns null.
     */
    private static final ResourceGetter<ComponentColorScheme> PANEL_COLOR_SCHEME_GETTER = new ResourceGetter<>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new ComponentColorSchemeImpl(() -> laf.getColorScheme().getCalendarPickerColorScheme()
                    .getHeaderBackgroundColor(),
                    () -> null);
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new ComponentColorSchemeImpl(() -> laf.getColorScheme().getCalendarPickerColorScheme()
                    .getHeaderBackgroundColor(),
                    () -> null);
        }
    };

    @Override
    public void stateChanged(ChangeEvent e) {
        // Merges the spinner's time into the current day and stores the result as if that date had
        // been picked.
        dateSelected(getSelectedDate());
    }

    private Date getSelectedDate() {
        // Day, month and year come from selectedTime, and only hour, minute and second are copied
        // from the spinner, so milliseconds keep their old value. For example, a selection at
        // 09:15:00.250 with the spinner at 14:30:05 gives 14:30:05.250 on the same day. Both
        // calendars use timeZone, so day boundaries match the calendar.
        Calendar date = Calendar.getInstance(timeZone);
        date.setTime(new Date(selectedTime));
        Calendar time = Calendar.getInstance(timeZone);
        time.setTime(timeUpDownControl.getTime());
        int[] fields = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        for (int field : fields) {
            date.set(field, time.get(field));
        }
        return date.getTime();
    }

    public JButton getOkButton() {
        return okButton;
    }

    public long getSelectedTime() {
        return selectedTime;
    }

}
