/*
 * Action context for a time alert that carries the time the editor starts from: given directly for
 * a new alert, or taken from an existing alert's scheduled time.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

public class TimeAlertActionContext extends AlertActionContext {
    private final long initialTime;

    public TimeAlertActionContext(long initialTime) {
        super(AlertType.TIME);
        this.initialTime = initialTime;
    }

    public TimeAlertActionContext(AlertData alertData) {
        super(alertData);
        initialTime = alertData.getScheduledTime();
    }

    public long getScheduledInitialTime() {
        return initialTime;
    }
}
