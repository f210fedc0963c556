package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;

/**
 * This exception is thrown if user attempts to manage alerts
 * of a type that the central doesn't allow for them.
 */
public class AlertPermissionException extends RuntimeException {
    private static final long serialVersionUID = 1258237345459495453L;

    public AlertPermissionException(AlertType type) {
        super(String.format(TEXT, type));
    }

    /**
     * With no AlertCentral in the context nothing is checked; otherwise a disallowed type throws.
     */
    public static void throwIfNeeded(AlertType type, ContextDescriptor cd) {
        AlertCentral central = AlertCentral.lookup(cd);
        if (central == null)
            return;
        if (!central.isAllowed(type))
            throw new AlertPermissionException(type);
    }

    /**
     * The %s receives the alert type.
     */
    private static final String TEXT = LocalizerHook.getString_u("userbase.alert.AlertPermissionException.Text",
        "You are not permitted to manage %s type alerts");
}
