/*
 * Titled panel, headed "Send the following text in messages:", that wraps an
 * AlertFieldsSelectorPanel for choosing which alert fields go into notification messages. Changes
 * made in the selector are reported to the model's updateNotificationConfig. The selector is
 * refreshed from the model's getAlertField once at construction and again on every model change.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseTitledBorder;
import com.fenvetro.tos.ui.user.prefs.AlertFieldsSelectorPanel;
import com.fenvetro.tos.ui.user.prefs.ComponentRegistry;

import javax.swing.JPanel;

public class AlertNotifyWithFieldsPanel extends JPanel {
    private static final String TITLE =
        LocalizerHook.getString_u("userbase.alert.dialog.common.AlertNotifyWithFieldsPanel.Title", "Send the following text in messages:");
    private final AlertFieldsSelectorPanel alertFieldsSelectorPanel;

    public AlertNotifyWithFieldsPanel(AlertNotifyWithModel notificationModel) {
        super(new VerticalLineLayout());
        setBorder(new SeahorseTitledBorder(TITLE));
        alertFieldsSelectorPanel = UIName.set(new AlertFieldsSelectorPanel(true, notificationModel::updateNotificationConfig,
            new ComponentRegistry()), "AlertNotifyWithFieldsPanel.3");
        add(alertFieldsSelectorPanel);

        notificationModel.addChangeListener(() -> updateFields(notificationModel));
        // Seeds the selector with the model's current fields, since the listener above reacts only
        // to later changes.
        updateFields(notificationModel);
    }

    private void updateFields(AlertNotifyWithModel notificationModel) {
        alertFieldsSelectorPanel.setAlertFields(notificationModel.getAlertField());
    }
}
