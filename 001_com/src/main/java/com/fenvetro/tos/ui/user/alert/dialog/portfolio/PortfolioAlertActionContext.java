/*
 * Alert action context fixed to portfolio alerts; the no-argument form starts a new alert and the
 * other wraps existing alert data.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

public class PortfolioAlertActionContext extends AlertActionContext {

    public PortfolioAlertActionContext() {
        super(AlertType.PORTFOLIO);
    }

    public PortfolioAlertActionContext(AlertData alertData) {
        super(alertData);
    }
}
