/*
 * Shows a date validation error for a DatePickerSpinner. On every data change it asks the
 * validator whether the date is valid, marks the spinner's error state, and shows or hides a
 * single error balloon anchored to the picker.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.user.alert.dialog.validation.TimeAlertValidator;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;

public class TimeAlertSpinnerValidatingListener implements TimeAlertDataModel.DataListener {

    public TimeAlertSpinnerValidatingListener(DatePickerSpinner spinner, TimeAlertValidator validator) {
        this.spinner = spinner;
        this.validator = validator;
    }

    @Override
    public void dataChanged(TimeAlertDataModel data) {
        boolean valid = validator.isDateValid();
        spinner.setErrorState(!valid);

        if (!valid) {
            showBalloon();
        } else {
            hideBalloon();
        }
    }

    public void showBalloon() {
        // An undisposed controller means the balloon is already shown, so repeated failures keep
        // just one.
        if (controller != null && !controller.isDisposed()) {
            return;
        }

        BalloonTip tip = (BalloonTip) UIName.set(new ErrorBalloonTip(ERROR), "TimeAlertSpinnerValidatingListener.1");
        controller = new BalloonTipController(tip, spinner, spinner.getPicker(), true);
        controller.show(4);
        // Focus moves to the picker that the balloon is anchored to.
        spinner.getPicker().requestFocus();
    }

    public void hideBalloon() {
        if (controller != null) {
            controller.dispose();
        }
        // Cleared so the next showBalloon creates a new controller; with no balloon up, this only
        // clears the field.
        controller = null;
    }

    private static final String ERROR =
            LocalizerHook.getString_u("userbase.alert.dialog.time.TimeAlertSpinnerValidatingListener.Error",
                    "Date must be at least today");

    private final DatePickerSpinner spinner;
    private final TimeAlertValidator validator;

    private BalloonTipController controller;

}
