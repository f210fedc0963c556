/*
 * Serializable input for getActiveAlertList: two flags saying whether order alerts and non-order
 * alerts are supported, and an alert filter.
 */
package com.fenvetro.tos.alerts;

import com.fenvetro.tos.alerts.filters.AcceptAllAlertFilter;
import com.fenvetro.tos.alerts.filters.AlertFilter;

import java.io.Serializable;

public class GetActiveAlertListRequest implements Serializable {
    private static final long serialVersionUID = -5791002165465433888L;

    /**
     * Both flags start false until set.
     */
    private boolean orderAlertsSupported;
    private boolean nonOrderAlertsSupported;
    /**
     * Defaults to the filter from AcceptAllAlertFilter.getInstance, so a request that never calls
     * setFilter carries that filter; setFilter stores whatever it is given, null included.
     */
    private AlertFilter filter = AcceptAllAlertFilter.getInstance();

    public boolean isOrderAlertsSupported() {
        return orderAlertsSupported;
    }

    public void setOrderAlertsSupported(boolean orderAlertsSupported) {
        this.orderAlertsSupported = orderAlertsSupported;
    }

    public boolean isNonOrderAlertsSupported() {
        return nonOrderAlertsSupported;
    }

    public void setNonOrderAlertsSupported(boolean nonOrderAlertsSupported) {
        this.nonOrderAlertsSupported = nonOrderAlertsSupported;
    }

    public AlertFilter getFilter() {
        return filter;
    }

    public void setFilter(AlertFilter filter) {
        this.filter = filter;
    }
}
