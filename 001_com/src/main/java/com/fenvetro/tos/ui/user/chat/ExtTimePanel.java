/*
 * Date-and-time editor that combines a date picker spinner and a time spinner into one millisecond
 * timestamp, optionally enabled by a toggle button. Edits in either control notify an optional
 * cell editor listener through editingStopped, which lets the panel act as a table cell editor.
 * getTime merges the day from the date control with the time of day from the time control. The
 * offset methods express that value relative to the current system time.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.TimeSpinnerControl;
import com.fenvetro.util.Timing;

import java.awt.event.ItemEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.CellEditorListener;

public class ExtTimePanel extends JPanel {

    private final DatePickerSpinner dateCtrl;
    private final TimeSpinnerControl timeCtrl;
    /**
     * Scratch calendars reused on every getTime call instead of allocating new ones.
     */
    private final Calendar calDate = Calendar.getInstance();
    private final Calendar calDatetime = Calendar.getInstance();
    private CellEditorListener editorListener;

    public ExtTimePanel(long time, JToggleButton controlButton) {
        super(new SeahorseHorizontalLineLayout(0.5f));
        // A time of 0 means "now" at construction.
        Date initial = time != 0 ? new Date(time) : new Date();

        add(dateCtrl = UIName.set(new DatePickerSpinner(initial), "ExtTimePanel.1"));
        dateCtrl.setTiming(Timing.LOCAL);

        add(timeCtrl = UIName.set(new TimeSpinnerControl(initial), "ExtTimePanel.2"));
        if (controlButton != null) {
            // Follows the toggle button: enabled only while it is selected, both at construction
            // and on every later state change.
            setEnabled(controlButton.isSelected());
            controlButton.addItemListener(e -> setEnabled(e.getStateChange() == ItemEvent.SELECTED));
        }
        // Every change in either control is reported to the editor listener as a stopped edit.
        dateCtrl.addChangeListener(e -> fireEditingStopped());
        timeCtrl.addChangeListener(e -> fireEditingStopped());
    }

    @Override
    public boolean isEnabled() {
        // Reports only the date control's state; setEnabled always sets both controls together, so
        // the two agree.
        return dateCtrl.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        dateCtrl.setEnabled(enabled);
        timeCtrl.setEnabled(enabled);
    }

    @Override
    public int getBaseline(int width, int height) {
        // Aligns the panel on the date control's text baseline.
        return dateCtrl.getBaseline(width, height);
    }

    /**
     * Takes the time control's instant and overwrites its year, month and day with the date
     * control's, then clears milliseconds. For example, a picked day Y-M-D with a time of
     * 14:30:15.250 gives Y-M-D 14:30:15.000 in local time.
     */
    public long getTime() {
        calDate.setTime(dateCtrl.getDate());
        calDatetime.setTime(timeCtrl.getTime());
        calDatetime.set(Calendar.YEAR, calDate.get(Calendar.YEAR));
        calDatetime.set(Calendar.MONTH, calDate.get(Calendar.MONTH));
        calDatetime.set(Calendar.DATE, calDate.get(Calendar.DATE));
        calDatetime.set(Calendar.MILLISECOND, 0);
        return calDatetime.getTimeInMillis();
    }

    public void setTime(long time) {
        Date d = new Date(time);
        // Remembers the old value so a notification is fired only on a real change.
        long before = getTime();
        CellEditorListener listener = editorListener;
        // Both control setters fire change listeners; clearing the listener during the update
        // keeps them from firing editingStopped twice.
        editorListener = null;
        try {
            dateCtrl.setDate(d);
            timeCtrl.setTime(d);
        } finally {
            editorListener = listener;
        }
        // Fires once, and only if the merged timestamp actually changed.
        if (getTime() != before)
            fireEditingStopped();
    }

    /**
     * @return time offset (in milliseconds) between current system time and the time defined by this panel.
     */
    public long getTimeOffset() {
        // Positive when the panel's time is in the past: now 10,000 and panel 4,000 give 6,000.
        return System.currentTimeMillis() - getTime();
    }


    private final static long YEAR2000;
    static {
        Calendar c = Calendar.getInstance();
        c.set(2000, 0, 1, 0, 0, 0);
        YEAR2000 = c.getTimeInMillis();
    }

    /**
     * Sets time by subtracting provided interval from the current system time.
     * @param timeOffset system time offset in milliseconds
     */
    public void setTimeOffset(long timeOffset) {
        // Long.MAX_VALUE and Long.MIN_VALUE are treated as sentinels: the fixed YEAR2000 instant
        // and the current time. Any other value is the inverse of getTimeOffset, so an offset of
        // 6,000 with now at 10,000 sets 4,000.
        if (timeOffset == Long.MAX_VALUE)
            setTime(YEAR2000);
        else if (timeOffset == Long.MIN_VALUE)
            setTime(System.currentTimeMillis());
        else
            setTime(System.currentTimeMillis() - timeOffset);
    }

    public void setCellEditorListener(CellEditorListener editorListener) {
        this.editorListener = editorListener;
    }

    private void fireEditingStopped() {
        // Passes a null event source; the listener receives no ChangeEvent.
        if (editorListener != null)
            editorListener.editingStopped(null);
    }
}
