/*
 * Flattens a TextMessage into plain fields for audit serialization. The constructor reads the
 * message's priority, delivery channels, texts, language and recipient, and the class registers
 * itself with SerializerFactory when it is first loaded.
 */
package com.fenvetro.tos.audit.serialization.wrappers;

import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.messages.TextMessage;

import java.io.Serializable;

/**
 * serialization wrapper for {@link TextMessage} class
 *
 */
public class AdminMessageWrapper implements Serializable {

    private static final long serialVersionUID = 8832758129018419457L;
    private String messageType;
    private boolean sendSms;
    private boolean sendEmail;
    private boolean sendPush;
    private boolean toAll;
    private boolean toDomain;
    private boolean toDictionary;
    private boolean toRole;
    private boolean toUser;
    private int destination; //toDomain = domain segment, toDictionary = dictionary ID, toRole = user ID
    private String accountCode;
    private String text;
    private String originalText;
    private UserLanguage language;

    static {
        // Runs once when the class is loaded, which happens at the latest when the first instance
        // is created.
        SerializerFactory.registerClass(AdminMessageWrapper.class);
    }

    public AdminMessageWrapper(TextMessage message) {
        messageType = message.getPriority().toString();
        sendEmail = message.isSendEmail();
        sendPush = message.isSendPush();
        sendSms = message.isSendSms();
        text = message.getText();
        toAll = message.isToAll();
        toDomain = message.getDomainSegment().isDefined();
        // destination is written in the order domain, then dictionary, then role user ID, so when
        // several targets apply the last write wins; e.g. a defined domain segment plus dictionary
        // ID 7 leaves destination = 7.
        if (toDomain) destination = message.getDomainSegment().toInt();
        originalText = message.getOriginalText();
        language = message.getLanguage();
        toDictionary = message.getAccountDictionaryId() != -1;
        if (toDictionary) destination = message.getAccountDictionaryId();
        // A user ID of 0 leaves toRole and toUser false. Otherwise exactly one of them is true,
        // chosen by whether a role name is present, and only the user case records accountCode.
        if (message.getUserKey().getUserId() != 0) {
            toRole = message.getRoleName() != null;
            toUser = !toRole;
            if (toRole) destination = message.getUserKey().getUserId();
            if (toUser) accountCode = message.getUserKey().getUserCode();
        }
    }
}
