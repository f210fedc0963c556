/*
 * Extends the notify-with model so that saving also pushes the result to the server. save first
 * runs the base save, then sends an update-alert request carrying the alert's id and sound tag if
 * the alert data reports a change.
 */
package com.fenvetro.tos.ui.user.alert.alertbook;

import com.fenvetro.tos.alerts.UpdateAlertRequest;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.invoker.beans.AlertManagementDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotifyWithModel;

import javax.swing.JComponent;

public class StandaloneAlertNotifyWithModel extends AlertNotifyWithModel {

	public StandaloneAlertNotifyWithModel(ContextDescriptor cd, JComponent parent) {
		super(cd, parent);
	}

	public void save(AlertData alert) {
		save();
		// No request is sent when updateAlertData returns false, for example when nothing changed.
		if (updateAlertData(alert)) {
			UpdateAlertRequest updateRequest = new UpdateAlertRequest.Builder()
					.setAlertId(alert.getAlertId())
					.setSoundTag(alert.getSoundTag())
					.setUserVersionIncrementRequired(true)
					.build();
			// The request goes through the requestProcessor inherited from the base model.
			requestProcessor.invokeMethod(AlertManagementDescriptor.UPDATE_ALERT, updateRequest);
		}
	}
}
