/*
 * Wraps a date-picker spinner as the chart's DateSelector. The spinner's lower bound is the
 * earliest allowed time, and unless future dates are enabled its upper bound is the current day.
 * The current value comes from the editor's text when that text parses to a date inside the
 * spinner's bounds; otherwise the spinner's committed date is used. A document listener re-parses
 * the text on every edit and notifies the registered change listeners only when the parsed value
 * differs from the last one it saw, so text that is invalid or unchanged raises no event.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.datepicker.DatePicker;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.widgets.DateSelector;
import com.fenvetro.util.Timing;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.Nullable;

class TosChartDateSelector implements DateSelector {
    /**
     * Lower bound given to the spinner; getDateFromInputField checks it again through
     * getMinimumDate.
     */
    private static final long MIN_TIME = TimeDef.MIN_QD_TIME;

    private final DatePickerSpinner datePickerSpinner;
    /**
     * Copy-on-write set: a listener added twice is kept once, and listeners can be added while
     * notifyListeners is iterating without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<ChangeListener> listenersHolder = new CopyOnWriteArraySet<>();

    public TosChartDateSelector(Date date, TimeZone timeZone, boolean enableFutureDates) {
        datePickerSpinner = UIName.set(new DatePickerSpinner(), "TosChartDateSelector.1");
        Timing timing = TimeDef.getTiming(timeZone);
        datePickerSpinner.setTiming(timing);

        datePickerSpinner.setMinimumDate(MIN_TIME);
        if (!enableFutureDates) {
            // The maximum is taken once, at construction, so a selector that stays open past
            // midnight still caps at the day on which it was created.
            datePickerSpinner.setMaximumDay(new Date());
        }

        // setupListeners runs after setDate, so the listener's lastDate starts from this initial
        // date, and filling in the initial text happens before any listener exists.
        datePickerSpinner.setDate(date);
        setupListeners();
    }

    @Override
    public long getTimeInMillis() {
        // Typed text that is valid takes priority, so a value that is typed but not yet committed
        // to the spinner is already returned.
        Long date = getDateFromInputField();
        return date != null? date : datePickerSpinner.getDate().getTime();
    }

    @Override
    public void setTimeInMillis(long timeInMillis) {
        // Listeners are not notified from here directly; only the document listener calls
        // notifyListeners.
        datePickerSpinner.setDate(new Date(timeInMillis));
    }

    @Override
    public void addChangeListener(ChangeListener dateChangeListener) {
        listenersHolder.add(dateChangeListener);
    }

    @Override
    public JComponent getFocusOwner() {
        return datePickerSpinner.getEditor();
    }

    @Override
    public JComponent getView() {
        return datePickerSpinner;
    }

    @Override
    public boolean isErrorState() {
        return datePickerSpinner.isErrorState();
    }

    @Override
    public void setErrorState(boolean errorOccurred) {
        datePickerSpinner.setErrorState(errorOccurred);
    }

    private void notifyListeners() {
        ChangeEvent changeEvent = new ChangeEvent(datePickerSpinner);
        // Listeners run synchronously on the calling thread, each one receiving the same event
        // with the spinner as its source.
        listenersHolder.forEach(l -> l.stateChanged(changeEvent));
    }

    @Nullable
    private Long getDateFromInputField() {
        // The cast assumes the spinner's editor is a DatePicker; any other editor type would throw
        // ClassCastException.
        DatePicker editor = (DatePicker) datePickerSpinner.getEditor();
        String text = editor.getText();
        // Null or empty text returns null, so callers fall back to the spinner's own date.
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Overlong input cannot be a valid date
        if (text.length() > 15) {
            return null;
        }

        try {
            JFormattedTextField.AbstractFormatter formatter = editor.getFormatter();
            // Assumes the formatter produces a Date; text it rejects throws ParseException, which
            // is caught below.
            long value = ((Date) formatter.stringToValue(text)).getTime();
            long min = datePickerSpinner.getMinimumDate().getTime();
            long max = datePickerSpinner.getMaximumDate().getTime();
            // Both bounds are inclusive. A date that parses but falls outside them is treated like
            // unparsable text and gives null.
            if(min <= value && value <= max) {
                return value;
            }
        } catch (ParseException ignored) {
        }
        return null;
    }

    private void setupListeners() {
        DatePicker editor = (DatePicker) datePickerSpinner.getEditor();
        editor.getDocument().addDocumentListener(new DocumentListener() {
            // Each listener instance starts its lastDate from the spinner's date at the moment it
            // is registered.
            private long lastDate = datePickerSpinner.getDate().getTime();

            @Override
            public void insertUpdate(DocumentEvent e) {
                onUpdate();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onUpdate();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onUpdate();
            }

            private void onUpdate() {
                Long date = getDateFromInputField();
                // The Long is unboxed, so the comparison is by value. For example, while a date is
                // typed one character at a time, the partial strings fail to parse and do nothing;
                // the first complete string fires one event; later edits that parse to the same
                // instant fire none.
                if (date != null && lastDate != date) {
                    lastDate = date;
                    notifyListeners();
                }
            }
        });
    }
}
