/*
 * Collects LocalAlert objects so their state can be cleared or overwritten as a group, and joins
 * the reset cycle through ThinkScriptResetSupport.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.LocalAlert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertsConfiguration implements ThinkScriptResetSupport {
    private final List<LocalAlert> alerts = new ArrayList<>();
    private boolean clearAlerts;

    public void rememberAlert(LocalAlert alert) {
        alerts.add(alert);
    }

    public void setClearAlerts(boolean clear) {
        clearAlerts = clear;
    }

    public List<LocalAlert> getLocalAlerts() {
        // This is a read-only view, so alerts added later through rememberAlert show through it.
        return Collections.unmodifiableList(alerts);
    }

    public void assignAlertsConfiguration(LocalAlert... alerts) {
        // There must be at least as many arguments as remembered alerts. With three remembered,
        // two arguments throw, and four arguments copy the first three and ignore the last.
        if (alerts.length < this.alerts.size())
            throw new IllegalStateException("Unexpected number of alerts");
        for (int i = 0; i < this.alerts.size(); i++) {
            this.alerts.get(i).copy(alerts[i]);
        }
    }

    @Override
    public void reset(int from) {
        // Only a reset from index zero or below reaches clear.
        if (from <= 0) {
            clear();
        }
    }

    @Override
    public void clear() {
        // remembered alerts are kept even when clearing is requested
        if (clearAlerts) {
        }
    }

    public void onInputChanged() {
        for (LocalAlert alert : alerts) {
            alert.clear();
        }
    }
}
