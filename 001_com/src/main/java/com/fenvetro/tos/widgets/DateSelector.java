/*
 * Combines a date spinner and a calendar button in one panel. The spinner holds the value; the
 * button opens a calendar popup seeded with that value, and a pick is written back to the spinner
 * through a small DateModel adapter. There are two ways to hear about changes: listeners added
 * with addChangeListener go straight onto the spinner, while the single listener set with
 * setChangeListener is called by this panel with the panel as source. The constructors chain down
 * to the one taking a model and a time zone; the defaults are the current date, future dates
 * allowed and the server time zone.
 */
package com.fenvetro.tos.widgets;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.IconButton;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.calendar.datepicker.CalendarTablePopup;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.DateSpinnerControl;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DateUpDownSpinnerModel;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateSelector extends JPanel implements ChangeListener {
    private final DateUpDownSpinnerModel dateSelectorModel;
    private final DateSpinnerControl dateControl;
    private final JButton dateSelect;
    /**
     * The single listener notified by stateChanged; setting a new one replaces the old one, and
     * null turns notification off.
     */
    private ChangeListener changeListener;
    /**
     * Read when the calendar button is clicked, so a later setTimeZone also affects the next
     * popup.
     */
    private TimeZone timezone;

    public DateSelector(ContextDescriptor cd) {
        this(cd, new Date(System.currentTimeMillis()), true);
    }

    public DateSelector(ContextDescriptor cd, Date initial, boolean allowFuture) {
        this(cd, new DateUpDownSpinnerModel(initial), allowFuture);

    }

    public DateSelector(ContextDescriptor cd, DateUpDownSpinnerModel model, boolean allowFuture) {
        // When future dates are not allowed, the model's maximum is set to the moment of
        // construction and is not moved forward later.
        this(cd, setTodayAsMaxDateInModel(model, allowFuture), TimeDef.SERVER.getTimeZone());

    }

    public DateSelector(ContextDescriptor cd, DateUpDownSpinnerModel dateSelectorModel, TimeZone timezone) {
        this.dateSelectorModel = dateSelectorModel;
        dateControl = UIName.set(new DateSpinnerControl(dateSelectorModel),
            "DateSelector.3");
        setTimeZone(timezone);
        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // The panel listens to its own spinner, so spinner edits reach changeListener with this
        // panel as the source.
        dateControl.addChangeListener(this);
        // Calendar picks go through this adapter: it updates the spinner and calls stateChanged
        // directly, so changeListener is told of the pick.
        dateSelect = createDateButton(cd, new DateModel() {
            @Override
            public void setDate(Date date) {
                dateControl.setDate(date);
                stateChanged(new ChangeEvent(dateControl));
            }

            @Override
            public Date getDate() {
                return dateControl.getDate();
            }
        });

        // The spinner fills its cell and takes all spare width. The button has weight 0, so it
        // keeps its own width, stretches only vertically and ends the row.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        add(dateControl, gbc);

        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(dateSelect, gbc);
    }

    /**
     * Listeners added here hear the spinner's own events, whose source is the spinner, not this
     * panel.
     */
    public void addChangeListener(ChangeListener listener) {
        dateControl.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        dateControl.removeChangeListener(listener);
    }

    private static DateUpDownSpinnerModel setTodayAsMaxDateInModel(DateUpDownSpinnerModel model, boolean allowFuture) {
        if (!allowFuture)
            model.setMaximum(new Date(System.currentTimeMillis()));
        return model;
    }

    public void setTimeZone(TimeZone timezone) {
        this.timezone = timezone;
        dateControl.setTimeZone(this.timezone);
    }

    /**
     * The enabled state lives in the two children; isEnabled reports only the spinner's state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        dateControl.setEnabled(enabled);
        dateSelect.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return dateControl.isEnabled();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (changeListener != null)
            changeListener.stateChanged(new ChangeEvent(this));
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setDate(Date date) {
        dateControl.setDate(date);
    }

    public Date getDate() {
        return dateControl.getDate();
    }

    private JButton createDateButton(ContextDescriptor cd, final DateModel model) {
        JButton button = (JButton) UIName.set(new IconButton("calendarIcon", "calendarIcon_over",
            createActionListener(cd, model)), "DateSelector.4");
        button.setHorizontalTextPosition(SwingConstants.LEFT);
        return button;
    }

    /**
     * Each click builds a new calendar popup, starting at the current value, or at the current
     * trading time when the spinner has no date. Choosing a date hides the popup first; a null
     * date leaves the value unchanged.
     */
    private ActionListener createActionListener(ContextDescriptor cd, final DateModel dateModel) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                final CalendarTablePopup popup;
                Date initialDate = dateModel.getDate();
                popup = UIName.set(new CalendarTablePopup(initialDate != null ?
                    initialDate.getTime() : TradingTime.getMillis(),timezone), "DateSelector.1");

                final FormPopupMenu popupMenu = UIName.set(new FormPopupMenu(popup), "DateSelector.2");
                popup.setDateSelectionListener(new CalendarTablePopup.DateSelectionListener() {
                    @Override
                    public void dateSelected(Date date) {
                        popupMenu.setVisible(false);
                        if (date != null) {
                            dateModel.setDate(date);
                        }
                    }
                });
                SeahorsePopupUtil.popup(popupMenu, (Component) e.getSource());
            }
        };
    }

    /**
     * Both bounds are epoch milliseconds and replace any earlier limits, including the maximum set
     * when future dates were disallowed.
     */
    public void setModelRestrictions(long min, long max) {
        dateSelectorModel.setMinimum(new Date(min));
        dateSelectorModel.setMaximum(new Date(max));
    }

    /**
     * A minimal get/set view of a date, used here so the calendar popup can write into the
     * spinner.
     */
    public static interface DateModel {
        public Date getDate();

        public void setDate(Date date);
    }

}
