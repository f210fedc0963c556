/*
 * Shows the day chooser: a DateViewTypeComboBox beside a date picker that is visible only for
 * SPECIFIED. Picking a type writes a new day start into the alert model, using the picker's date,
 * server time and server zone. The whole panel hides while the alert repeats.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import javax.swing.JPanel;

public class TimeAlertConditionDatePanel extends JPanel {
    private static final float GAP = 1.0f;

    public TimeAlertConditionDatePanel(ContextDescriptor cd, final TimeAlertModel alertModel) {
        super(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEADING, GAP, 0));

        final DatePickerSpinner datePicker = DatePickerSpinner.createTimeAlertDatePickerSpinner(cd, alertModel);
        final DateViewTypeComboBox combo = UIName.set(new DateViewTypeComboBox(cd, alertModel),
            "TimeAlertConditionDatePanel.1");
        // Set here because the action listener is added later and only reacts to later selections.
        datePicker.setVisible(combo.getSelectedItem().isDatePickerVisible());
        combo.addActionListener(e ->
            updateDatePicker(cd, alertModel, datePicker, combo.getSelectedItem()));

        add(combo);
        add(datePicker);

        // A repeating alert has no single day, so the day chooser hides whenever the model reports
        // a builder.
        alertModel.addDataListener(data -> setVisible(!data.isRepeat()));
    }

    private static void updateDatePicker(ContextDescriptor cd, TimeAlertModel alertModel, DatePickerSpinner datePicker,
        DateViewType type)
    {
        datePicker.setVisible(type.isDatePickerVisible());
        // The picker date is always passed, but only SPECIFIED uses it, and today or tomorrow come
        // from server time.
        alertModel.setDayStart(type.getDayStart(datePicker.getDate().getTime(), ServerTime.getServerTime(cd),
            ServerTimeManager.KEY.getTimeZone(cd)));
        datePicker.invalidate();
    }
}
