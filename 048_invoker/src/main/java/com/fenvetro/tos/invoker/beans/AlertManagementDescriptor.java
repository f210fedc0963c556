/*
 * Declares AlertManagementService methods as BeanMethod constants built on the single INSTANCE.
 * The constructor sits first in the text, but only static field order matters for initialization:
 * INSTANCE still precedes every addMethod call.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.alerts.AlertManagementService;
import com.fenvetro.tos.alerts.CancelAlertRequest;
import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;
import com.fenvetro.tos.alerts.CreateAlertsRequest;
import com.fenvetro.tos.alerts.GetInterestingAlertsRequest;
import com.fenvetro.tos.alerts.UpdateAlertRequest;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

public class AlertManagementDescriptor extends BeanDescriptor {
    private AlertManagementDescriptor() {
        super(4, "com.fenvetro.tos.alerts.AlertManagementService", AlertManagementService.class);
    }

    public static final AlertManagementDescriptor INSTANCE = new AlertManagementDescriptor();

    public static final BeanMethod CREATE_ALERT = INSTANCE.addMethod("createAlert", AlertData.class, String.class);
    public static final BeanMethod CANCEL_ALERT = INSTANCE.addMethod("cancelAlert", CancelAlertRequest.class);
    /**
     * Registers getInterestingAlertList; the constant's name does not match that string, and only
     * the string is added.
     */
    public static final BeanMethod GET_STATUS = INSTANCE.addMethod("getInterestingAlertList", GetInterestingAlertsRequest.class);
    public static final BeanMethod GET_ALERT = INSTANCE.addMethod("getAlert", long.class);
    public static final BeanMethod UPDATE_ALERT = INSTANCE.addMethod("updateAlert", UpdateAlertRequest.class);
    public static final BeanMethod CREATE_ALERT_RECEIVERS = INSTANCE.addMethod("createAlertReceivers", CreateAlertReceiversRequest.class);
    /**
     * No parameter classes, so this describes a no-argument method.
     */
    public static final BeanMethod GET_ALERT_RECEIVERS = INSTANCE.addMethod("getAlertReceivers");
    /**
     * Plural form takes a single CreateAlertsRequest, whereas createAlert above takes AlertData
     * and a String.
     */
    public static final BeanMethod CREATE_ALERTS = INSTANCE.addMethod("createAlerts", CreateAlertsRequest.class);
}
