package com.fenvetro.tos.ui.user.centrals.interaction;

import com.fenvetro.tos.data.OrderBookEntityInfo;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.TextMessage.Priority;
import com.fenvetro.tos.util.TradingTime;

import java.awt.Color;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Template of the string in Inbox table.
 */
public class MessageInfoLine implements Comparable<MessageInfoLine> {
    /**
     * Localized form of the margin sell-out notice, swapped in for the English text by
     * getLocalizedMessage; the English text is the fallback.
     */
    public static final String MSO_NOTIFICATION_MESSAGE = LocalizerHook.getString_u("clientbase.centrals.orders.OrderCentral.MsoNotificationMessage",
        "\n" + "The execution was the result of a margin sell-out. Please contact our Trade Desk for more details.");
    /**
     * Exact English text searched for in order book messages, leading newline included; any
     * difference in wording means no replacement happens.
     */
    public static final String MSO_NOTIFICATION_MESSAGE_ENG = "\n" + "The execution was the result of a margin sell-out. Please contact our Trade Desk for more details.";
    /**
     * Counts down from zero, so ids made here never collide with positive ids; isInternal treats
     * negative ids as internal.
     */
    private static final AtomicInteger INTERNAL_ID_SEQUENCE = new AtomicInteger();

    private final MessageInfoLineType type;
    private final Date date;

    private final String accountCode;
    /**
     * Message text. For multilanguage message body is a text in language of user who has read the notification.
     * For messages with only one language support - it contains original message body
     */
    private final String body;
    /**
     * For multilanguage message - this contains original message body.
     * For messages with only one language support - always is {@code null}
     */
    private final String originalBody;
    /**
     * For multilanguage message - this contains language in which the message has been originally written.
     * For messages with only one language support - always is {@code null}
     */
    private final UserLanguage language;

    private final Priority priority;
    private final Color color;
    private final boolean adminComposed;
    private final int messageId;

    /**
     * The type id must match a MessageInfoLineType or IllegalArgumentException is thrown; the
     * message must not be null.
     */
    public MessageInfoLine(OrderBookEntityInfo orderBookInfo) {
        this(MessageInfoLineType.findById(orderBookInfo.getType()), orderBookInfo.getAccountCode(),
            getLocalizedMessage(orderBookInfo.getMessage()), Priority.REGULAR, orderBookInfo.getTime());
    }

    public MessageInfoLine(MessageInfoLineType type, String accountCode, String body) {
        this(type, accountCode, body, Priority.REGULAR);
    }

    public MessageInfoLine(MessageInfoLineType type, String accountCode, String body, Priority priority) {
        this(type, accountCode, body, priority, TradingTime.getMillis());
    }

    public MessageInfoLine(MessageInfoLineType type, String accountCode, String body, Priority priority, long date) {
        // Lines built here get the next id from the local sequence and have no original body,
        // language or color, so they are never multi-language.
        this(type, accountCode, body, null, null, priority, null, false, INTERNAL_ID_SEQUENCE.getAndDecrement(), date);
    }

    public MessageInfoLine(MessageInfoLineType type, String accountCode, String body,
                           String originalBody, UserLanguage language,
                           Priority priority, Color color, boolean adminComposed,
                           int messageId, long date)
    {
        this.type = type;
        this.originalBody = originalBody;
        this.language = language;
        this.date = new Date(date);
        // A null account code is stored as an empty string, so getAccountCode never returns null.
        this.accountCode = accountCode == null ? "" : accountCode;
        this.body = body;
        this.priority = priority;
        this.color = color;
        this.adminComposed = adminComposed;
        this.messageId = messageId;
    }

    private static String getLocalizedMessage(String message) {
        /** @see MessageInfoLine#MSO_NOTIFICATION_MESSAGE_ENG */
        return message.replace(MSO_NOTIFICATION_MESSAGE_ENG, MSO_NOTIFICATION_MESSAGE);
    }

    public MessageInfoLineType getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getBody() {
        return body;
    }

    /** @return true if this message has been sent in multi language (translatable) */
    public boolean isMultiLanguage() {
        return body != null && originalBody != null;
    }

    /** @return true for multi language translatable messages */
    public boolean hasOriginalBody() {
        return originalBody != null;
    }

    public String getOriginalBody() {
        return originalBody;
    }

    public UserLanguage getLanguage() {
        return language;
    }

    public Priority getPriority() {
        return priority;
    }

    public Color getColor() {
        return color;
    }

    public boolean isAdminComposed() {
        return adminComposed;
    }

    public int getMessageId() {
        return messageId;
    }

    public boolean isInternal() {
        return messageId < 0;
    }

    @Override
    public int compareTo(MessageInfoLine obj) {
        // Null sorts before any line.
        if (obj == null)
            return 1;
        // Orders by date, then by messageId; equals looks at messageId alone.
        int res = date.compareTo(obj.date);
        if (res != 0)
            return res;
        if (this.messageId > obj.getMessageId())
            return 1;
        if (this.messageId < obj.getMessageId())
            return -1;
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Identity rests on messageId alone; hashCode uses the same field.
        return o == this || o instanceof MessageInfoLine && messageId == ((MessageInfoLine) o).messageId;
    }

    @Override
    public int hashCode() {
        return messageId;
    }
}
