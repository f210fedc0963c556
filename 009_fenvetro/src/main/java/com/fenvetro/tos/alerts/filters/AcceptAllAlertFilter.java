/*
 * Alert filter whose accept returns true for every alert, handed out as one shared instance by
 * getInstance and printed as ACCEPT_ALL.
 */
package com.fenvetro.tos.alerts.filters;

import com.fenvetro.tos.data.AlertData;

/**
 * AlertFilter that accepts all alerts.
 */
public class AcceptAllAlertFilter implements AlertFilter {
    private static final long serialVersionUID = -4372812780306019951L;

    /**
     * Shared object returned by every getInstance call.
     */
    private static final AcceptAllAlertFilter INSTANCE = new AcceptAllAlertFilter();

    public static AcceptAllAlertFilter getInstance() {
        return INSTANCE;
    }

    public boolean accept(AlertData alertData) {
        return true;
    }

    @Override
    public String toString() {
        return "ACCEPT_ALL";
    }

}
