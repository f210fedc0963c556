/*
 * Filter for the admin-messaging audit type, narrowing by message type, language, notification
 * channel, text and recipient kind. The constructor stores each criterion and also builds readable
 * labels in specifiedFilters, choosing a single notification label and a recipient label that
 * reuses one destination string. isDefined then decides whether any criterion is effectively set,
 * and the accept methods pass this concrete type to the SQL and parameter visitors.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

public class AdminMessagingAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = -6499651647224669857L;

    private final String messageType;
    private final boolean sendSms;
    private final boolean sendEmail;
    private final boolean sendPush;
    private final String text;
    private final boolean toAll;
    private final boolean toDomain;
    private final boolean toDictionary;
    private final boolean toRole;
    private final boolean toUser;
    private final int destination;
    private final String accountCode;
    private final String messageLanguage;


    /**
     * sendMessageCenter and destinationString are not kept as fields; they only feed the labels
     * written into specifiedFilters.
     */
    public AdminMessagingAuditFilter(String messageType, String messageLanguage,
                                     boolean sendMessageCenter, boolean sendSms, boolean sendEmail, boolean sendPush,
                                     String text, boolean toAll, boolean toDomain, boolean toDictionary, boolean toRole,
                                     boolean toUser, int destination, String accountCode, String destinationString) {
        this.messageType = messageType;
        if (messageType != null)
            this.specifiedFilters.put("Message Type", messageType);

        this.messageLanguage = messageLanguage;
        if (messageLanguage != null)
            this.specifiedFilters.put("Message Language", messageLanguage);

        this.sendEmail = sendEmail;
        this.sendPush = sendPush;
        this.sendSms = sendSms;
        // Later checks overwrite earlier ones, so one label wins by precedence: Message Center,
        // then SMS, then Push, then E-mail. With sendEmail and sendSms both true the label is
        // "SMS".
        String nType = "";
        if (sendEmail)
            nType = "E-mail";
        if (sendPush)
            nType = "Push";
        if (sendSms)
            nType = "SMS";
        if (sendMessageCenter)
            nType = "Message Center";
        // With no channel flag set the label stays empty and no "Notification Type" entry is
        // added.
        if (!nType.isEmpty())
            this.specifiedFilters.put("Notification Type", nType);

        this.text = text;
        if (text != null)
            this.specifiedFilters.put("Message Text", text);

        this.toAll = toAll;
        if (toAll)
            this.specifiedFilters.put("Message Destination", "Everyone");

        this.toDomain = toDomain;
        // The domain, dictionary and role entries all show the same destinationString, so each
        // flag set adds its own label carrying that one value.
        if (toDomain)
            this.specifiedFilters.put("Users of Domain/Segment", destinationString);

        this.toDictionary = toDictionary;
        if (toDictionary)
            this.specifiedFilters.put("Account Dictionary", destinationString);

        // Stored now, but its label is added last because it shows accountCode, which is assigned
        // just below.
        this.toUser = toUser;

        this.toRole = toRole;
        if (toRole)
            this.specifiedFilters.put("Users with Role", destinationString);

        this.destination = destination;
        this.accountCode = accountCode;
        if (toUser)
            this.specifiedFilters.put("Login Name", accountCode);
    }

    public boolean hasMessageType() {
        return messageType != null;
    }

    public boolean hasMessageLanguage() {
        return messageLanguage != null;
    }

    public boolean isSendSms() {
        return sendSms;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public boolean isSendPush() {
        return sendPush;
    }

    public boolean hasText() {
        return text != null;
    }

    public boolean isToAll() {
        return toAll;
    }

    public boolean isToDomain() {
        return toDomain;
    }

    public boolean isToDictionary() {
        return toDictionary;
    }

    public boolean isToRole() {
        return toRole;
    }

    public boolean isToUser() {
        return toUser;
    }

    public boolean hasAccountCode() {
        return accountCode != null;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessageLanguage() {
        return messageLanguage;
    }

    public String getText() {
        return text;
    }

    public int getDestination() {
        return destination;
    }

    public String getAccountCode() {
        return accountCode;
    }

    @Override
    public boolean isDefined() {
        // Since && binds tighter than ||, the destination condition only guards the domain,
        // dictionary and role flags. Example: toRole true with destination -1 adds nothing, while
        // toRole true with destination 5 makes the filter defined. A user recipient counts only
        // with a non-null account code.
        return hasMessageType()
                || hasMessageLanguage()
                || isSendEmail()
                || isSendPush()
                || isSendSms()
                || hasText()
                || isToAll()
                || (destination != -1) && (isToDictionary() || isToDomain() || isToRole())
                || (hasAccountCode() && isToUser());
    }

    @Override
    public StringBuilder accept(SqlAuditTypeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public int accept(SetParametersAuditTypeVisitor visitor, int pos) throws SQLException {
        return visitor.visit(this, pos);
    }

    @Override
    public TypeName getName() {
        return TypeName.ADMIN_MESSAGING;
    }
}
