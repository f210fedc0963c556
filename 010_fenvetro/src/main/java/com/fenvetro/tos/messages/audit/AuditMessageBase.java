/*
 * Base class for audit messages, holding the user key and IP address. It passes the given time to
 * MessageBase and fixes the audit management category for every subclass that does not override
 * it.
 */
package com.fenvetro.tos.messages.audit;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;

public abstract class AuditMessageBase extends MessageBase {
    private static final long serialVersionUID = -8907052125652786196L;
    private final UserKey userKey;
    private final String ipAddress;

    protected AuditMessageBase(UserKey userKey, String ipAddress, long time) {
        // Subclasses choose the time, as AuditAuthenticationMessage does with the current time.
        super(time);
        this.userKey = userKey;
        this.ipAddress = ipAddress;
    }

    public UserKey getUserKey() {
        return userKey;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.AUDIT_MANAGEMENT;
    }
}
