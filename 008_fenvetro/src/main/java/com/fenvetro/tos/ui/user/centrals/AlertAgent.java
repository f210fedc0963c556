/*
 * Gives UI code access to the alert central. While central is null it returns an empty list or
 * false, and cancel does nothing. It also forwards alert updates to two optional listeners, one
 * for the full alert list and one for individual alerts.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collection;
import java.util.Collections;

public class AlertAgent extends BaseAgent<AlertCentral> {
	private AlertListener listener;
	private AlertListener individualAlertListener;
	
	public AlertAgent(ContextDescriptor cd) {
		super(cd, AlertCentral.KEY);
	}

    public void setListener(AlertListener listener) {
		this.listener = listener;
	}
	
	public void removeListener() {
		listener = null;
	}

	public void setIndividualAlertListener(AlertListener individualAlertListener) {
		this.individualAlertListener = individualAlertListener;
	}
	
	/**
	 * Returns current list of alerts.
	 * @return list of alerts.
	 */
	public Collection<AlertData> getAlerts() {
		return central != null ? central.getAlerts() : Collections.emptyList();
	}
	
	/**
	 * Cancels alert.
	 * @param alert the alert to cancel
	 */
	public void cancelAlert(AlertData alert) {
		if (central != null) 
			central.cancelAlert(alert);
	}

	public boolean isCanCancelAlert(long alert_id) {
		return central != null && central.isCanCancelAlert(alert_id);
	}

	/**
	 * Package-private entry point for pushing alert changes. The update is dropped when no
	 * listener is set.
	 */
	void processAlerts(Collection<AlertData> alerts) {
		if (listener != null)
			listener.alertsChanged(alerts);
	}

	/**
	 * Same as processAlerts, but for the individual alert listener, which is set independently of
	 * the main one.
	 */
	void processIndividualAlerts(Collection<AlertData> alerts) {
		if (individualAlertListener != null)
			individualAlertListener.alertsChanged(alerts);
	}

}
