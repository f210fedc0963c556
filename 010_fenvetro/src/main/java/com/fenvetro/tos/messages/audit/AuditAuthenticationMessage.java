/*
 * Records an authentication attempt for audit: the user key, IP address, whether it succeeded, an
 * application tag and optional extra attributes. The timestamp is taken when the message is
 * constructed.
 */
package com.fenvetro.tos.messages.audit;

import com.fenvetro.tos.data.UserKey;

import java.util.Collections;
import java.util.Map;

public class AuditAuthenticationMessage extends AuditMessageBase {
    private static final long serialVersionUID = -6915768219837088789L;
    private final boolean succeeded;
    private final String applicationTag;
    private final Map<String, String> additionalAttributes;

    public AuditAuthenticationMessage(UserKey userKey, String ipAddress, boolean succeeded, String applicationTag,
        Map<String, String> additionalAttributes)
    {
        // Timestamps the message with the wall-clock time of construction, not the time of the
        // attempt.
        super(userKey, ipAddress, System.currentTimeMillis());
        this.succeeded = succeeded;
        this.applicationTag = applicationTag;
        // Null stays null; otherwise the field holds an unmodifiable view that wraps the caller's
        // map, so later changes by the caller still show through it.
        this.additionalAttributes = additionalAttributes == null ? null : Collections.unmodifiableMap(additionalAttributes);
    }

    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public String getApplicationTag() {
        return applicationTag;
    }

    @Override
    public String toString() {
        // Leaves out additionalAttributes.
        return "AuditAuthenticationMessage{user=" + getUserKey() + ", ip=" + getIpAddress() + ", succeeded=" + succeeded +
            ", applicationTag='" + applicationTag + "'" +
            '}';
    }
}
