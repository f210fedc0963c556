/*
 * Says who receives an alert: a receiver id, the alert id, one ReceiverType, and optional user,
 * domain, dictionary and role ids. Every path goes through the private constructor. It requires a
 * non-null type, and for every type except EVERYONE it requires at least one of userId, domainId,
 * dictionaryId or userRoleId. Each typed factory sets only the field for its type.
 * createAlertReceiver takes a numeric type code, such as a stored one, and maps it through
 * ReceiverType.valueOf(int). All fields are final.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Objects;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An alert receiver.
 */
@Immutable
public final class AlertReceiver implements Serializable {

    private static final long serialVersionUID = 0L;

    public static final int ID_UNDEFINED = 0;

    private final int alertReceiverId;
    private final long alertId;

    private final ReceiverType receiverType;

    /**
     * Null means that variant is not set; the constructor check counts this field along with
     * domainId, dictionaryId and userRoleId.
     */
    @Nullable private final Integer userId;
    /**
     * userLogin does not count toward the constructor's at-least-one rule and is not included in
     * toString.
     */
    private final String userLogin;
    @Nullable private final Integer domainId;
    @Nullable private final Integer dictionaryId;
    @Nullable private final Integer userRoleId;

    private AlertReceiver(int alertReceiverId, long alertId,
                          @NotNull ReceiverType receiverType,
                          @Nullable Integer userId, @Nullable String userLogin,
                          @Nullable Integer domainId,
                          @Nullable Integer dictionaryId,
                          @Nullable Integer userRoleId) {
        this.alertReceiverId = alertReceiverId;
        this.alertId = alertId;
        // A null type fails here with a NullPointerException naming receiverType, before the
        // variant check runs.
        this.receiverType = Objects.requireNonNull(receiverType, "receiverType");
        this.userId = userId;
        this.userLogin = userLogin;
        this.domainId = domainId;
        this.dictionaryId = dictionaryId;
        this.userRoleId = userRoleId;
        // The check does not tie the set field to the type. DOMAIN with domainId 7 passes, ROLE
        // with all four ids null throws, and EVERYONE with all ids null passes.
        if (receiverType != ReceiverType.EVERYONE
                && this.userId == null
                && this.domainId == null
                && this.dictionaryId == null
                && this.userRoleId == null)
        {
            throw new IllegalArgumentException("At least one variant of receiver should be set");
        }
    }

    /**
     * Takes both the id and the code from userKey, which must not be null.
     */
    public static AlertReceiver createUserAlertReceiver(int alertReceiverId, long alertId,
                                                        @NotNull UserKey userKey)
    {
        return new AlertReceiver(
                alertReceiverId,
                alertId,
                ReceiverType.USER,
                userKey.getUserId(),
                userKey.getUserCode(),
                null,
                null,
                null
        );
    }

    /**
     * requireNonNull fails with a message naming domainId before the constructor check can report
     * the more general error; the dictionary and role factories do the same for their ids.
     */
    public static AlertReceiver createDomainAlertReceiver(int alertReceiverId, long alertId, @NotNull Integer domainId) {
        return new AlertReceiver(
                alertReceiverId,
                alertId,
                ReceiverType.DOMAIN,
                null,
                null,
                Objects.requireNonNull(domainId, "domainId"),
                null,
                null
        );
    }

    public static AlertReceiver createDictionaryAlertReceiver(int alertReceiverId, long alertId,
                                                              @NotNull Integer dictionaryId)
    {
        return new AlertReceiver(
                alertReceiverId,
                alertId,
                ReceiverType.DICTIONARY,
                null,
                null,
                null,
                Objects.requireNonNull(dictionaryId, "dictionaryId"),
                null
        );
    }

    public static AlertReceiver createRoleAlertReceiver(int alertReceiverId, long alertId,
                                                        @NotNull Integer userRoleId)
    {
        return new AlertReceiver(
                alertReceiverId,
                alertId,
                ReceiverType.ROLE,
                null,
                null,
                null,
                null,
                Objects.requireNonNull(userRoleId, "userRoleId")
        );
    }

    /**
     * EVERYONE is the one type allowed to have all ids null.
     */
    public static AlertReceiver createEveryoneReceiver(int alertReceiverId, long alertId) {
        return new AlertReceiver(
                alertReceiverId,
                alertId,
                ReceiverType.EVERYONE,
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Throws IllegalArgumentException for a code with no type, such as 5, and also when a
     * non-EVERYONE type arrives with all four ids null.
     */
    public static AlertReceiver createAlertReceiver(int alertReceiverId, long alertId, int receiverTypeCode,
                                                    @Nullable Integer userId, @Nullable String userLogin,
                                                    @Nullable Integer domainId,
                                                    @Nullable Integer dictionaryId,
                                                    @Nullable Integer userRoleId) {
        return new AlertReceiver(alertReceiverId, alertId, ReceiverType.valueOf(receiverTypeCode),
            userId, userLogin, domainId, dictionaryId, userRoleId);
    }

    public int getAlertReceiverId() {
        return alertReceiverId;
    }

    public long getAlertId() {
        return alertId;
    }

    public boolean isEveryone() {
        return receiverType == ReceiverType.EVERYONE;
    }

    public int getTypeCode() {
        return receiverType.getCode();
    }

    public ReceiverType getType() {
        return receiverType;
    }

    @Nullable
    public Integer getUserId() {
        return userId;
    }

    @Nullable
    public String getUserLogin() {
        return userLogin;
    }

    @Nullable
    public Integer getDomainId() {
        return domainId;
    }

    @Nullable
    public Integer getDictionaryId() {
        return dictionaryId;
    }

    @Nullable
    public Integer getUserRoleId() {
        return userRoleId;
    }

    @Override
    public String toString() {
        return "AlertReceiver{" +
                "alertReceiverId=" + alertReceiverId +
                ", alertId=" + alertId +
                ", type=" + receiverType +
                ", userId=" + userId +
                ", domainId=" + domainId +
                ", dictionaryId=" + dictionaryId +
                ", userRoleId=" + userRoleId +
                '}';
    }

    /**
     * The numeric codes are what getTypeCode returns and what createAlertReceiver accepts, so
     * changing a code breaks the mapping between them.
     */
    public enum ReceiverType {
        EVERYONE(0), USER(1), DOMAIN(2), DICTIONARY(3), ROLE(4);

        private final int code;

        ReceiverType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * This private int overload sits beside the enum's built-in valueOf(String). It searches
         * linearly through values() and throws for unknown codes.
         */
        private static ReceiverType valueOf(int code) {
            for (ReceiverType type : values()) {
                if (type.getCode() == code)
                    return type;
            }
            throw new IllegalArgumentException("There is no receiver type with code=" + code);
        }
    }
}
