/*
 * A formatted text field holding a Date, with a calendar icon that opens a popup containing a
 * HeaderedCalendarTable in picker mode. Every time the popup opens, the current permitted bounds
 * are pushed into the grid and its cells are refreshed. Setting a value marks that day as a
 * one-day range in the table. A range pick while the popup is visible writes the start date into
 * the field and closes the popup.
 */
package com.fenvetro.tos.ui.user.datepicker;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownSide;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomFormattedTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.JFormattedTextField;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.DefaultFormatterFactory;

import org.jetbrains.annotations.NotNull;

public class DatePicker extends CustomFormattedTextField {

    private final DatePickerPopup popup;
    private TimeZone timeZone;
    /**
     * Both bounds start at -1 and are passed unchanged to the grid each time the popup opens.
     */
    private long minimumPermittedDate = -1;
    private long maximumPermittedDate = -1;

    public DatePicker(@NotNull JFormattedTextField.AbstractFormatter formatter) {
        this(new DefaultFormatterFactory(formatter));
    }

    public DatePicker(DefaultFormatterFactory formatter) {
        super(formatter, new Date());
        // The column count is taken from the text of the initial date, so the field fits the
        // formatter's output.
        setColumns(getText().length());

        // timeZone must be assigned before the popup is built, because DatePickerPopup creates its
        // calendar in this zone. If setValue or updateUI runs during the superclass constructor,
        // popup is still null, which is why both methods check it.
        timeZone = TimeZone.getDefault();
        popup = new DatePickerPopup();
        setRightIcon(SeahorseIconsCache.getIcon(IconFontCharacter.CALENDAR));
        addRightIconActionListener(e -> {
            GridCalendarTable gct = popup.getCalendarTable().getGCT();
            // Bounds are applied at opening time, so setter calls made while the popup is closed
            // take effect the next time it opens.
            gct.setMinimumDate(minimumPermittedDate);
            gct.setMaximumDate(maximumPermittedDate);
            gct.updateCells();
            SeahorsePopupUtil.popup(popup, (Component) e.getSource(), DropDownSide.DOWN);
            popup.pack();
        });
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        if (popup != null) {
            Date date = getDate();
            Calendar calendar;
            if (date != null) {
                // The date is shown in the picker's time zone; a null date sets the range to
                // (null, null).
                calendar = Calendar.getInstance(timeZone);
                calendar.setTime(date);
            } else {
                calendar = null;
            }
            popup.getCalendarTable().setRange(calendar, calendar);
        }
    }

    public void setTimeZone(TimeZone timeZone) {
        // The zone is used by later setValue calls; the popup's table calendar keeps the zone it
        // was created with.
        this.timeZone = (TimeZone) timeZone.clone();
    }

    public Date getDate() {
        return (Date) getValue();
    }

    public void setMinimumPermittedDate(long minimumPermittedDate) {
        this.minimumPermittedDate = minimumPermittedDate;
    }

    public void setMaximumPermittedDate(long maximumPermittedDate) {
        this.maximumPermittedDate = maximumPermittedDate;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (popup != null) {
            LAFAwareUtil.updateUIWhenNotInTree(popup);
        }
    }

    private void setFieldDate(Calendar date) {
        // Calls super.setValue and so skips this class's override, so a picked date is not sent
        // back as a range to the table that produced it.
        super.setValue(new Date(date.getTimeInMillis()));
    }

    private class DatePickerPopup extends JPopupMenu {
        private final HeaderedCalendarTable calendarTable;

        DatePickerPopup() {
            setBorderPainted(true);

            setFocusable(false);
            calendarTable = UIName.set(new HeaderedCalendarTable(new GregorianCalendar(timeZone),
                HeaderedCalendarTable.HeaderedCalendarTableMode.PICKER), "DatePicker.1");
            calendarTable.getGCT().addRangeListener((from, to) -> {
                // Range events that arrive while the popup is hidden, such as any caused by
                // setValue, neither write to the field nor close the popup.
                if (isVisible()) {
                    setFieldDate(from);
                    setVisible(false);
                }
            });
            add(calendarTable);

            addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    // Keeps the icon button drawn as pressed while the popup is open; both close
                    // paths release it.
                    getIconButton().getModel().setPressed(true);
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    getIconButton().getModel().setPressed(false);
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                    getIconButton().getModel().setPressed(false);
                }
            });
        }

        HeaderedCalendarTable getCalendarTable() {
            return calendarTable;
        }
    }

}
