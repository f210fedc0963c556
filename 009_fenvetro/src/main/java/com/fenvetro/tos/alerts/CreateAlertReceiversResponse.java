/*
 * Reply from createAlertReceivers: the alerts plus a map from alert id to its receivers, both
 * fixed in the constructor.
 */
package com.fenvetro.tos.alerts;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertReceiver;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CreateAlertReceiversResponse implements Serializable {
    private static final long serialVersionUID = 7853971925640875774L;

    private final List<AlertData> alert;
    private final Map<Long, List<AlertReceiver>> alertIdToAlertReceivers;

    public CreateAlertReceiversResponse(List<AlertData> alert, Map<Long, List<AlertReceiver>> alertIdToAlertReceivers) {
        this.alert = alert;
        this.alertIdToAlertReceivers = alertIdToAlertReceivers;
    }

    public List<AlertData> getAlerts() {
        return alert;
    }

    /**
     * The long id is boxed to Long for the lookup, so it matches the map's Long keys; an id with
     * no entry yields null.
     */
    public List<AlertReceiver> getAlertReceivers(long alertId) {
        return alertIdToAlertReceivers.get(alertId);
    }
}
