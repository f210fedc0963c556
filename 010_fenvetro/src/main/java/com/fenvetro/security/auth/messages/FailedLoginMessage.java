package com.fenvetro.security.auth.messages;

import com.fenvetro.security.auth.data.FailedLogin;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.RequirePermissionCheck;

/**
 * Failed user login information message.
 */
public class FailedLoginMessage extends MessageBase implements RequirePermissionCheck {
    private static final long serialVersionUID = -3207331888201384289L;

    /**
     * Local topic for failed login messages.
     */
    public static final String BROADCAST_TOPIC_LOCAL = "failedlogin.local";

    private final String securedSessionId;

    public FailedLoginMessage(FailedLogin failedLogin) {
        // Only the secured session id is kept from the FailedLogin. A null argument throws
        // NullPointerException at construction.
        this.securedSessionId = failedLogin.getSecuredSessionId();
    }

    /**
     * Returns secured session id.
     * @return secured session id
     */
    public String getSecuredSessionId() {
        return securedSessionId;
    }

    @Override
    public String toString() {
        return "FailedLoginMSG(" + securedSessionId + ")";
    }
}
