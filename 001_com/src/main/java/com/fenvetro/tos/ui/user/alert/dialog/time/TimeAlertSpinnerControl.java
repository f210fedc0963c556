/*
 * Keeps a time spinner and a TimeAlertModel in step in both directions. The constructor registers
 * the control as data and model listener on the model and as change listener on itself. User edits
 * flow out through stateChanged into updateOffset. Alert changes flow in through modelChanged, and
 * data changes through dataChanged. Each data change may swap the spinner model between the single
 * and repeat kinds, then revalidates the day offset and shows or hides one error balloon.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.user.alert.dialog.validation.TimeAlertValidator;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.TimeSpinnerControl;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.TimeUpDownSpinnerModel;

import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimeAlertSpinnerControl extends TimeSpinnerControl implements TimeAlertDataModel.DataListener,
        TimeAlertModel.ModelListener, ChangeListener {

    public TimeAlertSpinnerControl(ContextDescriptor cd, final TimeAlertModel model) {
        // Starts with the single kind; dataChanged later swaps in the repeat kind once the data
        // has a builder.
        super(new SingleTimeAlertSpinnerModel(cd, model));
        this.model = model;
        this.cd = cd;
        model.addDataListener(this);
        model.addModelListener(this);
        addChangeListener(this);
        setTime(new Date(model.getScheduledTime()));
    }

    public void showBalloon() {
        // A live controller means a balloon is already up, so repeated invalid updates never stack
        // balloons.
        if (controller != null && !controller.isDisposed()) {
            return;
        }

        BalloonTip tip = (BalloonTip) UIName.set(new ErrorBalloonTip(ERROR), "TimeAlertSpinnerControl.1");

        // The cast needs the editor to be a JSpinner.DefaultEditor, and the balloon is anchored to
        // its text field.
        JTextField field = ((JSpinner.DefaultEditor) getEditor()).getTextField();
        controller = new BalloonTipController(tip, this, field, true);
        controller.show(4, false);

        // The controller stays in place, but the tip is hidden while the field lacks focus.
        if (!field.hasFocus()) {
            tip.setVisible(false);
        }
    }

    public void hideBalloon() {
        if (controller != null) {
            controller.dispose();
        }
        // Nulling after dispose lets the next showBalloon build a fresh balloon; with no balloon
        // up, this only clears the field.
        controller = null;
    }

    @Override
    public void modelChanged(AlertData alert) {
        long nextStartTime = TimeAlertHelper.getNextStartTime(cd, alert);
        long dayStart = TimeAlertHelper.getDayStartWithTimeZone(cd, nextStartTime);
        // Day start is stored before setTime, so any stateChanged that setTime fires reaches
        // updateOffset after the model already holds the new day start.
        model.setDayStart(dayStart);
        setTime(new Date(nextStartTime));
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        model.updateOffset(getTime().getTime());
    }

    @Override
    public void dataChanged(TimeAlertDataModel data) {
        updateSpinnerModel(data);
        TimeAlertValidator validator = model.getValidator();
        boolean valid = validator.isDayOffsetValid();
        setErrorState(!valid);

        if (!valid) {
            showBalloon();
        } else {
            hideBalloon();
        }
    }

    private void updateSpinnerModel(TimeAlertDataModel data) {
        // A non-null builder marks a repeating alert. The model is replaced only when its kind
        // differs, so a matching model instance is kept.
        boolean isRepeat = data.getBuilder() != null;
        TimeUpDownSpinnerModel spinnerModel = getModel();
        if (isRepeat && !(spinnerModel instanceof RepeatTimeAlertSpinnerModel)) {
            setModel(new RepeatTimeAlertSpinnerModel(cd, model));
        } else if (!isRepeat && spinnerModel instanceof RepeatTimeAlertSpinnerModel) {
            setModel(new SingleTimeAlertSpinnerModel(cd, model));
        }
    }

    private static final String ERROR =
        LocalizerHook.getString_u("userbase.alert.dialog.time.TimeAlertSpinnerControl.Error",
            "Time must be greater than now");

    private final TimeAlertModel model;
    private final ContextDescriptor cd;

    private BalloonTipController controller;
}
