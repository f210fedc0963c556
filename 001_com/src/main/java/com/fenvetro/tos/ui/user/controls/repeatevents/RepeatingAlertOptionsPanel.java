/*
 * Recurrence options panel tied to a TimeAlertModel in both directions. The start date spinner is
 * built from the model, every rebuilt builder is pushed into the model, and model changes load the
 * alert's recurrence rule back into the controls.
 */
package com.fenvetro.tos.ui.user.controls.repeatevents;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertModel;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;

/**
 * Alert version of {@link RepeatingEventOptionsPanel} with alert-specific interactions.
 *
 * @see RepeatingEventOptionsPanel
 */
public class RepeatingAlertOptionsPanel extends RepeatingEventOptionsPanel implements TimeAlertModel.ModelListener {
    private final TimeAlertModel alertModel;

    public RepeatingAlertOptionsPanel(ContextDescriptor cd, TimeAlertModel alertModel) {
        super(DatePickerSpinner.createRepeatingEventDateSpinner(cd, alertModel));

        this.alertModel = alertModel;
        this.alertModel.addModelListener(this);
    }

    @Override
    protected void updateRecurrenceBuilder(RecurrenceRule.Builder builder) {
        super.updateRecurrenceBuilder(builder);
        // the super constructor calls this before alertModel is assigned
        if (alertModel != null) {
            alertModel.setBuilder(builder);
        }
    }

    @Override
    public void modelChanged(AlertData alertData) {
        // setRecurrenceRule ignores rules that map to NOT_REPEAT, so such a change leaves the
        // controls as they were. Any other rule ends by pushing the rebuilt builder back into the
        // model.
        setRecurrenceRule(alertData.getRecurrenceRule());
    }
}
