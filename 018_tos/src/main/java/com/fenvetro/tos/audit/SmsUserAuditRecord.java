/*
 * Immutable snapshot of one SMS audit event: the user, the audit type (IN or OUT), the phone, the
 * event kind, the event time and the message text. Records are made only through Builder, either
 * step by step or through createAuditRecord, which stamps eventTime from TradingTime.getMillis.
 * Builder(record) copies an existing record so that a changed copy can be built. toString prints
 * the phone only through MaskablePhone.mask.
 */
package com.fenvetro.tos.audit;

import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.data.MaskablePhone;
import com.fenvetro.tos.util.TradingTime;

import java.io.Serializable;

@UsedByNGA
@SuppressWarnings("unused")
public class SmsUserAuditRecord implements Serializable {

    private static final long serialVersionUID = 4487686260213607303L;

    private final long auditId;
    private final int userId;
    private final SmsAuditType auditType;
    /**
     * Phone number of the sms message's participant.
     */
    private final String phone;
    private final SmsAuditEventType eventType;
    private final long eventTime;
    private final String message;

    /**
     * Private, so every record comes from Builder.build. Fields are copied at build time, so later
     * Builder setter calls don't change records already built.
     */
    private SmsUserAuditRecord(final Builder builder) {
        this.auditId = builder.auditId;
        this.userId = builder.userId;
        this.auditType = builder.auditType;
        this.phone = builder.phone;
        this.eventType = builder.eventType;
        this.eventTime = builder.eventTime;
        this.message = builder.message;
    }

    public long getAuditId() {
        return auditId;
    }

    public int getUserId() {
        return userId;
    }

    public SmsAuditType getAuditType() {
        return auditType;
    }

    public String getPhone() {
        return phone;
    }

    public SmsAuditEventType getEventType() {
        return eventType;
    }

    public long getEventTime() {
        return eventTime;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SmsUserAuditRecord{" +
            "auditId = " + auditId +
            ", userId = " + userId +
            ", auditType = " + auditType +
            ", phone = " + new MaskablePhone(phone).mask() +
            ", eventType = " + eventType +
            ", eventTime = " + eventTime +
            ", message = '" + message + '\'' +
            '}';
    }

    /**
     * The id comes from the caller and only eventTime is filled in, from TradingTime.getMillis.
     * Two calls with identical arguments can therefore differ only in eventTime.
     */
    public static SmsUserAuditRecord createAuditRecord(long id, int userId, SmsAuditType auditType, String phone, SmsAuditEventType eventType, String message) {
        Builder builder = new Builder();
        builder.setAuditId(id);
        builder.setUserId(userId);
        builder.setAuditType(auditType);
        builder.setPhone(phone);
        builder.setEventType(eventType);
        builder.setEventTime(TradingTime.getMillis());
        builder.setMessage(message);
        return builder.build();
    }

    /**
     * Mutable. Fields left unset keep Java defaults: 0 for auditId, userId and eventTime, and null
     * for the enums and strings.
     */
    public static class Builder {
        private long auditId;
        private int userId;
        private SmsAuditType auditType;
        private String phone;
        private SmsAuditEventType eventType;
        private long eventTime;
        private String message;

        public Builder() {
        }

        /**
         * Copies every field, eventTime included, so building without further changes yields a
         * record with identical values.
         */
        public Builder(final SmsUserAuditRecord auditRecord) {
            this.auditId = auditRecord.auditId;
            this.userId = auditRecord.userId;
            this.auditType = auditRecord.auditType;
            this.phone = auditRecord.phone;
            this.eventType = auditRecord.eventType;
            this.eventTime = auditRecord.eventTime;
            this.message = auditRecord.message;
        }

        public Builder setAuditId(long auditId) {
            this.auditId = auditId;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAuditType(SmsAuditType auditType) {
            this.auditType = auditType;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setEventType(SmsAuditEventType eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setEventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * May be called repeatedly. Each call returns a new record from the builder's current
         * values.
         */
        public SmsUserAuditRecord build() {
            return new SmsUserAuditRecord(this);
        }
    }

    public enum SmsAuditType {
        IN, OUT
    }

    public enum SmsAuditEventType {
        ALERT, ORDER_FILL, ANNOUNCEMENT, ROLLING_STRATEGY, LOGIN, CHAT_MESSAGE
    }
}
