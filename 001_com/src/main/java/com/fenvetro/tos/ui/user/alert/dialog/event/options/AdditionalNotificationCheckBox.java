/*
 * Binds a check box to an additional-notification flag kept in an AdditionalNotificationModel,
 * which is registered with the shared AlertOptionsModel. A click writes the check box state into
 * the model and notifies the options model. Loading an alert writes the model state back into the
 * check box through the model's listener. An offset listener on the event alert model disables and
 * clears the box whenever the offset is NOW.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertOffset;

import javax.swing.JCheckBox;

/**
 * {@code AdditionalNotificationCheckBox} represents a check box which integration with {@link AlertOptionsModel}
 * and enabled/disabled managed by current event offset.
 */
public class AdditionalNotificationCheckBox extends JCheckBox {

    private static final String ADDITIONAL_NOTIFICATION =
        LocalizerHook.getString_u("userbase.alert.dialog.event.options.AdditionalNotificationCheckBox.AdditionalNotification", "Repeat notification at event time");

    private final AdditionalNotificationModel additionalNotificationModel;
    private final AlertOptionsModel alertOptionsModel;

    /**
     * Creates new {@code AdditionalNotificationCheckBox}
     *
     * @param alertOptionsModel alertOptionsModel which should be notified about changes
     * @param eventAlertModel model of the event alert
     */
    public AdditionalNotificationCheckBox(AlertOptionsModel alertOptionsModel, EventAlertModel eventAlertModel) {
        super(ADDITIONAL_NOTIFICATION);
        this.alertOptionsModel = alertOptionsModel;
        // The model runs this callback after configureFromAlert, so loading an alert sets the box
        // to the stored flag.
        this.additionalNotificationModel = new AdditionalNotificationModel(this::updateFromModel);
        alertOptionsModel.addPanelModel(additionalNotificationModel);
        addItemListener(e -> updateModels());
        eventAlertModel.addAndFireOffsetChangeListener(
            () -> disableAndClearCheckBoxIfNoOffset(eventAlertModel.getOffset()));
    }

    private void updateFromModel() {
        // If this changes the selection, the item listener fires, writes the same value back to
        // the model and calls dataUpdated.
        setSelected(additionalNotificationModel.isAdditionalNotificationRequired());
    }

    private void disableAndClearCheckBoxIfNoOffset(EventAlertOffset offset) {
        boolean isNow = offset == EventAlertOffset.NOW;
        setEnabled(!isNow);
        // setSelected(false) fires an item event only when the box was selected, so updateModels
        // is called directly to reset the model and notify the options model in every case.
        if (isNow) {
            setSelected(false);
            updateModels();
        }
    }

    private void updateModels() {
        additionalNotificationModel.setAdditionalNotificationRequired(isSelected());
        alertOptionsModel.dataUpdated();
    }
}
