/*
 * Carries an authentication event for one user: the authentication type, an external user id and
 * an approval id. Instances are built only through the nested Builder, whose setters each return
 * the builder so calls can be chained before build(). Every message reports the authentication
 * category, and its fields are never reassigned after construction.
 */
package com.fenvetro.tos.messages;

public class AuthenticationMessage extends UserMessageBase {
    private static final long serialVersionUID = 2957422816653834560L;

    public enum AuthenticationType {
        TWO_FACTOR("2-Factor");

        /**
         * Display label given to each constant, such as "2-Factor" for TWO_FACTOR.
         */
        private final String name;

        AuthenticationType(String name) {
            this.name = name;
        }
    }

    private AuthenticationType type;

    private String externalUserId;

    private String approvalId;

    /**
     * Private, so callers outside this class must go through Builder.
     */
    private AuthenticationMessage(AuthenticationType type, int userId,
                                  String externalUserId, String approvalId) {
        super(userId);
        this.type = type;
        this.externalUserId = externalUserId;
        this.approvalId = approvalId;
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.AUTHENTICATION;
    }

    public AuthenticationType getType() {
        return type;
    }

    public String getExternalUserId() {
        return externalUserId;
    }

    /**
     * Returns the approval id set through Builder.setApprovalId.
     */
    public String getApprovalid() {
        return approvalId;
    }

    @Override
    public String toString() {
        return "AuthenticationMSG(" + getUserId() + "," + externalUserId + ", " + approvalId + ", " + type + ")";
    }

    public static final class Builder {
        /**
         * Stays 0 when setUserId is never called, while the string and type fields stay null.
         */
        private int userId = 0;
        private String externalUserId;
        private String approvalId;
        private AuthenticationType type;

        public Builder() {
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setExternalUserId(String externalUserId) {
            this.externalUserId = externalUserId;
            return this;
        }

        public Builder setApprovalId(String approvalId) {
            this.approvalId = approvalId;
            return this;
        }

        public Builder setType(AuthenticationType type) {
            this.type = type;
            return this;
        }

        /**
         * Passes the builder's current values as they are, so a field that was never set arrives
         * as null (or 0 for userId); each call creates a new message.
         */
        public AuthenticationMessage build() {
            return new AuthenticationMessage(type, userId, externalUserId, approvalId);
        }
    }
}
