package com.fenvetro.tos.ui.user.datepicker;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertHelper;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertSpinnerValidatingListener;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.DateSpinnerControl;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DateUpDownSpinnerModel;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.border.EmptyBorder;

/**
 * DatePickerSpinner is a single line input field that allows the user to select a
 * date by stepping through the calendar days. Its editor is a {@link DatePicker},
 * available through {@link #getPicker()}.
 */
public class DatePickerSpinner extends DateSpinnerControl {

    /**
     * Constructs a spinner with an {@link DateUpDownSpinnerModel} and a
     * {@link DatePicker} that displays days, and the current day press.
     * <p>
     * The current day press is determined by calling <code>new Date()</code>.
     *
     * @see DatePickerSpinner#createTimeZonePickerSpinner
     */
    public DatePickerSpinner() {
        this(new Date());
    }

    /**
     * Constructs a spinner with an {@link DateUpDownSpinnerModel} and a
     * {@link DatePicker} with the default format MM/dd/yyyy.
     *
     * @param time the initial day press for the model
     * @see DatePickerSpinner#createTimeZonePickerSpinner
     */
    public DatePickerSpinner(Date time) {
        this(new SimpleDateFormat("MM/dd/yyyy"), time);
    }

    /**
     * Constructs a spinner with an {@link DateUpDownSpinnerModel} and a
     * {@link DatePicker} with the specified <code>format</code> for the
     * editor and the specified <code>value</code> for the
     * model's initial day press.
     *
     * @param format the date format for the editor
     * @param value the initial day press for the model
     * @see DatePickerSpinner#createTimeZonePickerSpinner
     */
    public DatePickerSpinner(DateFormat format, Date value) {
        super(format);
        // Strict parsing rejects typed dates such as month 13 or day 32 instead of rolling them
        // into a later date. This changes the format object the caller passed in.
        format.setLenient(false);
        editor = UIName.set(new DatePicker(createDefaultFormatterFactory()), "DatePickerSpinner.1");
        // Keeps the editor's time zone in step with the model's whenever the model reports a
        // change.
        getModel().setListener(() -> editor.setTimeZone(getModel().getTimeZone()));
        setupEditor(editor);
        // The timing must be set before setDate, so that the initial value is interpreted in
        // server timing.
        setTiming(TimeDef.SERVER);
        setDate(value);
    }

    /**
     * A thin wrapper on the {@link javax.swing.JSpinner#setEditor} method
     * that's intended to set to <code>DatePicker</code>.
     */
    private void setupEditor(DatePicker editor) {
        setEditor(editor);
        // Two-way sync: model changes are pushed to the picker, and edits in the picker are pushed
        // back to the model. A null model value is not pushed, so the picker keeps its last date.
        addChangeListener(ev -> {
            if (getModel().getValue() != null)
                getPicker().setValue(getModel().getValue());
        });
        editor.addPropertyChangeListener("value", e -> (getModel()).setValue(getPicker().getValue()));
        editor.setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    /**
     * Gets the day id from the model's current day press.
     *
     * @return the day
     * @see #setDayId
     */
    public int getDayId() {
        // Read from the model's value, which a change listener sees before the picker is synced,
        // converted through the current timing.
        return getModel().getTiming().getByTime(getDate().getTime()).day_id;
    }

    /**
     * Gets the start time of day from the model's current day press.
     *
     * @return the days start
     * @see #setDayId
     */
    public long getDayStart() {
        return getModel().getTiming().getByTime(getDate().getTime()).day_start;
    }

    /**
     * Sets the model's current day by daysId
     *
     * @param dayID the current day id for the model
     * @see #getDayId
     */
    public void setDayId(int dayID) {
        getModel().setDayId(dayID);
    }

    /**
     * Get the minimum day of picker
     *
     * @return the minimum day
     * @see #setMinimumDate(long)
     */
    public Date getMinimumDate() {
        return getModel().getMinimum();
    }

    /**
     * Get the maximum day of picker
     *
     * @return the maximum day
     * @see #setMaximumDate(long)
     */
    public Date getMaximumDate() {
        return getModel().getMaximum();
    }

    /**
     * Sets the minimum day of this picker to the start of the day containing the given date.
     *
     * @param date the start point
     */
    public void setMinimumDay(Date date) {
        // Rounds down to day_start, so the whole day containing the date stays selectable.
        setMinimumDate(getModel().getTiming().getByTime(date.getTime()).day_start);
    }

    /**
     * Sets the minimum day of this picker to the start of the day with the given id.
     *
     * @param dayId the start point
     */
    public void setMinimumDayId(int dayId) {
        setMinimumDate(getModel().getTiming().getById(dayId).day_start);
    }

    /**
     * Sets the minimum date of this picker.
     *
     * @param date the start time
     */
    public void setMinimumDate(long date) {
        setMinimumDate(new Date(date));
    }

    /**
     * Sets the minimum date of this picker.
     *
     * @param date the start date
     */
    public void setMinimumDate(Date date) {
        // The picker grid and the spinner model get the same bound, so stepping and clicking
        // agree.
        getPicker().setMinimumPermittedDate(date.getTime());
        getModel().setMinimum(date);
    }

    /**
     * Sets the maximum day of this picker to the end of the day containing the given date.
     *
     * @param date the end point
     */
    public void setMaximumDay(Date date) {
        // Uses day_end, so the last day stays selectable for its whole length.
        setMaximumDate(getModel().getTiming().getByTime(date.getTime()).day_end);
    }

    /**
     * Sets the maximum day of this picker to the end of the day with the given id.
     *
     * @param dayId the last permitted day id
     */
    public void setMaximumDayId(int dayId) {
        setMaximumDate(getModel().getTiming().getById(dayId).day_end);
    }

    /**
     * Sets the maximum date of this picker.
     *
     * @param date the end date
     */
    public void setMaximumDate(long date) {
        setMaximumDate(new Date(date));
    }

    /**
     * Sets the maximum date of this picker.
     *
     * @param date the last permitted day date
     */
    public void setMaximumDate(Date date) {
        getPicker().setMaximumPermittedDate(date.getTime());
        getModel().setMaximum(date);
    }

    /**
     *
     * Set the {@link Timing} model,
     * for the correct behaviour of this spinner and picker.
     *
     * @param timing the timing model
     */
    public void setTiming(Timing timing) {
        getModel().setTiming(timing);
    }

    /**
     *
     * Set the timezone for the {@link Timing} model,
     * for the correct behaviour of this spinner and picker.
     *
     * @param timezone the timezone to use for timing model
     */
    @Override
    @Deprecated
    public void setTimeZone(TimeZone timezone) {
        // Only the time zone is taken over; it is turned into a Timing, and setTiming decides the
        // behaviour.
        Timing timing = TimeDef.getTiming(timezone);
        setTiming(timing);
    }

    /**
     * Get the date picker editor.
     *
     * @return the picker
     */
    public DatePicker getPicker() {
        return (DatePicker)getEditor();
    }

    private DatePicker editor;

    public static DatePickerSpinner createTimeZonePickerSpinner(ContextDescriptor cd) {
        DatePickerSpinner picker = UIName.set(new DatePickerSpinner(), "DatePickerSpinner.2");
        // Each time the UserProperties key fires, the server time zone for this context is read
        // again and the timing is rebuilt.
        cd.addAndFireListener((PropertyKey) UserProperties.KEY, key -> picker.setTiming(TimeDef.getTiming(ServerTimeManager.KEY.getTimeZone(cd))));
        return picker;
    }

    public static DatePickerSpinner createTimeAlertDatePickerSpinner(ContextDescriptor cd, TimeAlertModel model) {
        DatePickerSpinner picker = createTimeZonePickerSpinner(cd);
        // Only a non-repeating alert takes its day start from this picker. The repeating-event
        // picker does the reverse, so both can share one model without overwriting each other.
        picker.addChangeListener(e -> {
            if (!model.isRepeating())
                model.updateDayStart(picker.getDate().getTime());
        });
        // The listener is registered before the initial setDate, so later model updates move the
        // picker to the alert's next start time.
        attachTimeAlertModel(picker, model, alertData -> updateTimeAlertDate(cd, alertData, picker));
        return picker;
    }

    /**
     * Specific handling for repeating event date spinner.
     *
     * @param cd    context descriptor
     * @param model given time alert model
     * @return component for repeating event
     */
    public static DatePickerSpinner createRepeatingEventDateSpinner(ContextDescriptor cd, TimeAlertModel model) {
        DatePickerSpinner picker = createTimeZonePickerSpinner(cd);
        picker.addChangeListener(e -> {
            if (model.isRepeating())
                model.updateDayStart(picker.getDate().getTime());
        });
        attachTimeAlertModel(picker, model, alertData -> updateRepeatingEventTimeAlertDate(cd, alertData, picker));
        return picker;
    }

    public static DatePickerSpinner createTimeAlertValidatingDateSpinner(ContextDescriptor cd, TimeAlertModel model) {
        DatePickerSpinner picker = createTimeAlertDatePickerSpinner(cd, model);
        // The validating listener comes on top of the regular time-alert spinner and checks the
        // picker against the model's validator.
        model.addDataListener(new TimeAlertSpinnerValidatingListener(picker, model.getValidator()));
        return picker;
    }

    private static void attachTimeAlertModel(DatePickerSpinner picker, TimeAlertModel model, TimeAlertModel.ModelListener listener) {
        model.addModelListener(listener);
        picker.setDate(new Date(model.getScheduledTime()));
    }

    private static void updateTimeAlertDate(ContextDescriptor cd, AlertData alertData, DatePickerSpinner picker) {
        long time = TimeAlertHelper.getNextStartTime(cd, alertData);
        picker.setDate(new Date(time));
    }

    private static void updateRepeatingEventTimeAlertDate(ContextDescriptor cd, AlertData alertData, DatePickerSpinner picker) {
        TimeZone timeZone = alertData.getTimeZone();
        long date;
        // With no time zone, or a start day of 0, the current server time is used.
        if(timeZone == null || alertData.getStartDay() == 0)
            date = ServerTime.getServerTime(cd);
        else
            date = new Timing(timeZone).getById(alertData.getStartDay()).day_start;

        picker.setDate(new Date(date));
    }
}
