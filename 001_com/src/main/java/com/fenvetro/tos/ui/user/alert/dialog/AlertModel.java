package com.fenvetro.tos.ui.user.alert.dialog;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.LastSoundTagKey;
import com.fenvetro.tos.ui.user.alert.MostRecentExpressions;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotifyWithModel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.toschart.model.TimeFrame;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A common abstract class for alert models containing source specific logic. Subclasses of this class contain
 * information about source alert data (e.g. symbols and alert options) with action on it on sending.
 */
public abstract class AlertModel {
    /**
     * The context property in which the chart symbol is passed to widget via command.
     */
    public static final PropertyKey<String> CHART_SYMBOL_KEY = new PropertyKey<String>(String.class);

    protected final ContextDescriptor cd;
    protected final AlertOptionsModel optionsModel;

    private AlertNotifyWithModel alertNotifyWithModel;
    /**
     * A copy-on-write list lets a listener add or remove listeners while setAlertNote is
     * notifying; each notification pass iterates over a snapshot.
     */
    private final Collection<Runnable> alertNoteListeners = new CopyOnWriteArrayList<Runnable>();
    private String alertNote;

    protected AlertModel(ContextDescriptor cd, AlertOptionsModel optionsModel) {
        this.cd = cd;
        this.optionsModel = optionsModel;
        cd.bind(CHART_SYMBOL_KEY);
    }

    /**
     * Sets alert notify with model, can't be in constructor, because model panel can't be constructed without alert
     * model (chicken and egg).
     *
     * @param alertNotifyWithModel model of alert notify with panel
     */
    public void setAlertNotifyWithModel(AlertNotifyWithModel alertNotifyWithModel) {
        this.alertNotifyWithModel = alertNotifyWithModel;
    }

    /**
     * Applies the notification settings and, if present, the options model settings to each alert.
     */
    private List<AlertData> updateAlerts(final List<AlertData> alerts) {
        // Notify-with settings are applied first and options settings second, so where both set
        // the same field, the options model value is the one kept.
        invokeIfNotifyModelExists(() -> alerts.forEach(alert -> alertNotifyWithModel.updateAlertData(alert)));
        if (optionsModel != null) {
            alerts.forEach(this::updateAlertOptions);
        }
        return alerts;
    }

    /**
     * @return alerts stored in the model, updating the state of model with alert notify with
     */
    public List<AlertData> getAlerts() {
        // The notify-with model is saved on every call, so this is not a pure read: each call
        // applies and persists the notification settings.
        final List<AlertData> result = updateAlerts(getConfiguredAlerts());
        invokeIfNotifyModelExists(() -> alertNotifyWithModel.save());
        return result;
    }

    public void setOrderEntity(final OrderDataNode orderDataNode) {
        // A null node clears the note and passes a null alert on to the notify-with model.
        setAlertData(orderDataNode == null ? null : orderDataNode.convertAsAlert());
    }

    public void setAlertContext(final AlertActionContext actionContextData) {
        // actionContextData must not be null; there is no null check here.
        setAlertData(actionContextData.getAlertData());
    }

    /**
     * Takes the note of the given alert into the model and passes the alert to the notify with model.
     *
     * @param alertData source alert data, may be {@code null}
     */
    private void setAlertData(AlertData alertData) {
        // The note is set before the notify-with model sees the alert, and its listeners run even
        // when the note is null.
        setAlertNote(extractAlertNote(alertData));
        invokeIfNotifyModelExists(() -> alertNotifyWithModel.setAlert(alertData));
    }

    private void invokeIfNotifyModelExists(Runnable runnable) {
        if (alertNotifyWithModel != null)
            runnable.run();
    }

    /**
     * Called by {@link AlertModel#sendAlert()} to do alert specific stuff in models on sending alert.
     *
     * @throws WarningAlertModelException this exception may be thrown for showing some warning on sending alert.
     */
    public void onSend() throws WarningAlertModelException {
    }

    /**
     * @return the text confirmed action by user before sending order.
     */
    public String getUserConfirmationText() {
        return null;
    }

    /**
     * Sends all alerts stored in the model.
     */
    public void sendAlert() throws InvalidStructureException, WarningAlertModelException {
        // onSend runs before any alert is collected, so a WarningAlertModelException stops sending
        // before anything is verified or sent.
        onSend();
        final List<AlertData> alertsList = getAlerts();
        // With no alerts, nothing is sent and neither the recent expressions nor the last sound
        // tag change.
        if (alertsList.isEmpty()) {
            return;
        }
        // Every alert is verified before any is sent, so one invalid alert throws
        // InvalidStructureException and none of the list is sent.
        for (AlertData alert : alertsList) {
            updateAndVerifyAlert(alert);
        }
        // Only the first alert feeds the recent expressions and the remembered sound tag, even
        // when several alerts are sent.
        AlertData firstAlert = alertsList.get(0);
        if (firstAlert.isThinkScriptAlert()) {
            MostRecentExpressions.addEntry(firstAlert.getExpressionAndAP());
        }
        LastSoundTagKey.KEY.setValue(cd, firstAlert.getSoundTag());
        sendAlert(alertsList, getAlertNote());
    }

    /**
     * Sends alert list to alert central (may be overridden in subclasses)
     */
    protected void sendAlert(List<AlertData> alertsList, String note) {
        AlertCentral.lookup(cd).createAlerts(alertsList, note);
    }

    private void updateAndVerifyAlert(AlertData alert) throws InvalidStructureException {
        // Null entries are skipped here rather than failing verification.
        if (alert == null)
            return;
        // A boolean thinkScript condition has no price threshold, so the price is set to 0 before
        // verify().
        if (alert.getField() == AlertField.THINKSCRIPT && alert.getOperator().isBoolean()) {
            alert.setPrice(0);
        }
        alert.setUserKey(CurrentUserProperty.KEY.getUserKey(cd));
        alert.verify();
    }

    /**
     * Resets all model to default state.
     */
    public abstract void reset();

    public String getAlertNote() {
        return alertNote;
    }

    /**
     * Sets the alert note in the model. In most cases it is set from the alert data passed in
     * {@link #setAlertData(AlertData)}
     *
     * @param alertNote alert note to set
     */
    public void setAlertNote(String alertNote) {
        this.alertNote = alertNote;
        // Listeners run synchronously on every call, even when the note text is unchanged.
        alertNoteListeners.forEach(Runnable::run);
    }

    public void addAlertNoteListener(Runnable alertNoteLister) {
        alertNoteListeners.add(alertNoteLister);
    }

    /**
     * Subclasses must implement this method to return alerts contained in their local representation.
     *
     * @return alerts immediately following this method invocation
     */
    protected abstract List<AlertData> getConfiguredAlerts();

    /**
     * Applies the options model settings to the alert data and resets its note id.
     *
     * @param alertData alert data to update
     */
    protected void updateAlertOptions(AlertData alertData) {
        optionsModel.updateAlertData(alertData);
        // The note id is reset to 0 so the new alert does not point to the source alert's note;
        // the note text travels separately in createAlerts.
        alertData.setUserNoteId(0);
    }

    private String extractAlertNote(AlertData alertData) { // get the text of the note referenced by the alert
        if (alertData != null) {
            UserNote note = UserNoteAgent.getNoteByReference(cd, alertData);
            return note != null ? note.getText() : null;
        }
        return null;
    }

    /**
     * Sets chart time frame, does nothing by default.
     * @param chartTimeFrame chart time frame to put
     */
    public void setChartTimeFrame(TimeFrame chartTimeFrame) {
    }

    /**
     * Gets the stored chart time frame, {@code null} by default.
     */
    public TimeFrame getChartTimeFrame() {
        return null;
    }

}
