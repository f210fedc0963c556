/*
 * Saves and restores a MessageCenter's messages and unread flags in a Preferences tree.
 * storeConfiguration writes each message under a child node named by its position, then writes the
 * count. loadConfiguration reads the messages back by index, keeps only recent ones and hands them
 * with their unread subset to MessageCenter.applyConfiguration. Internal messages are written
 * without id, color or admin flag. On load, a zero id selects the shorter MessageInfoLine
 * constructor.
 */
package com.fenvetro.tos.ui.user.centrals.interaction;

import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.ui.user.config.ColorNode;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.util.TradingTime;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class MessageCenterConfigurationHelper {
    @NonNls
    private static final String MESSAGES_NODE_NAME = "MESSAGE_CENTER_MESSAGES";

    private static final Node<Integer> MESSAGES_COUNT_PROPERTY = Node.ofInteger("MESSAGE_CENTER_MESSAGES_COUNT", 0);

    /**
     * Stored through its key id, with ANNOUNCEMENT as the default value.
     */
    private static final Node<MessageInfoLineType> TYPE_PROPERTY = Node.ofKeyId(
            Node.ofString("Type"),
            MessageInfoLineType.ANNOUNCEMENT,
            MessageInfoLineType::findById);
    private static final Node<Long> DATE_PROPERTY = Node.ofLong("Date", 0L);
    private static final Node<String> ACCOUNTCODE_PROPERTY = Node.ofString("AccountCode", "");
    private static final Node<String> BODY_PROPERTY = Node.ofString("Body", null);
    private static final Node<String> ORIGINAL_BODY_PROPERTY = Node.ofString("OriginalBody", null);
    private static final Node<UserLanguage> LANGUAGE_PROPERTY = Node.ofEnum("Language", UserLanguage.class);
    private static final Node<TextMessage.Priority> PRIORITY_PROPERTY =
            Node.ofKeyId(Node.ofInteger("Priority"), TextMessage.Priority.REGULAR, TextMessage.Priority::getPriorityById);
    private static final Node<Color> COLOR_PROPERTY = new ColorNode("Color");
    private static final Node<Boolean> ADMIN_COMPOSED_PROPERTY = Node.ofBoolean("AdminComposed");
    /**
     * Zero marks a message saved without an id; loadMessage treats it as the signal to use the
     * short constructor.
     */
    private static final int MESSAGE_ID_UNDEFINED = 0;
    private static final Node<Integer> MESSAGE_ID_PROPERTY = Node.ofInteger("MessageId", MESSAGE_ID_UNDEFINED);

    @NonNls
    private static final String MESSAGE = "MESSAGE_%d";

    /**
     * Defaults to true, so a message node without the flag loads as unread.
     */
    private static final Node<Boolean> UNREAD_PROPERTY = Node.ofBoolean("UNREAD", true);

    private MessageCenterConfigurationHelper() {
    }

    /**
     * Indexes follow the center's ascending sort order starting at 0, and the count is written
     * last. Load reads only indexes below that count.
     */
    public static void storeConfiguration(MessageCenter messageCenter, Preferences node) {
        Preferences messagesNode = node.node(MESSAGES_NODE_NAME);
        Collection<MessageInfoLine> messages = messageCenter.getMessages();
        int i = 0;
        for (MessageInfoLine message : messages) {
            saveMessageAndUnreadFlag(
                    messagesNode.node(messageIdProperty(i++)),
                    message,
                    messageCenter.isUnread(message)
            );
        }
        messagesNode.put(MESSAGES_COUNT_PROPERTY, messages.size());
    }

    public static void loadConfiguration(MessageCenter messageCenter, Preferences node) {
        Preferences messagesNode = node.node(MESSAGES_NODE_NAME);
        // Child names are gathered once, so each index check is a set lookup.
        Set<String> keys = new HashSet<>(Arrays.asList(messagesNode.childrenNames()));
        int count = messagesNode.get(MESSAGES_COUNT_PROPERTY);
        Collection<MessageInfoLine> messages = new LinkedList<>();
        Collection<MessageInfoLine> unreadMessages = new HashSet<>();
        for (int i = 0; i < count; i++) {
            String key = messageIdProperty(i);
            if (!keys.contains(key)) {
                // If any index below count has no node, both collections become empty immutable
                // lists. Nothing at all is restored, not even a partial list.
                messages = unreadMessages = Collections.emptyList();
                break;
            }
            MessageInfoLine message = loadMessage(messagesNode.node(key));
            // only messages from the last 24 hours are restored
            if (message.getDate().getTime() > TradingTime.getMillis() - 86400000L) {
                messages.add(message);
                if (loadUnreadFlag(messagesNode.node(key))) {
                    unreadMessages.add(message);
                }
            }
        }
        messageCenter.applyConfiguration(messages, unreadMessages);
    }

    private static String messageIdProperty(int index) {
        return String.format(MESSAGE, index);
    }

    /**
     * Type, date, account, both bodies, priority, unread flag and language are written for every
     * message. Internal messages stop there.
     */
    private static void saveMessageAndUnreadFlag(Preferences node, MessageInfoLine message, boolean unread) {
        node.put(TYPE_PROPERTY, message.getType());
        node.put(DATE_PROPERTY, message.getDate().getTime());
        node.put(ACCOUNTCODE_PROPERTY, message.getAccountCode());
        node.put(BODY_PROPERTY, message.getBody());
        node.put(ORIGINAL_BODY_PROPERTY, message.getOriginalBody());
        node.put(PRIORITY_PROPERTY, message.getPriority());
        node.put(UNREAD_PROPERTY, unread);
        node.put(LANGUAGE_PROPERTY, message.getLanguage());
        if (message.isInternal()) {
            return;
        }
        node.put(MESSAGE_ID_PROPERTY, message.getMessageId());
        if (message.getColor() != null) {
            node.put(COLOR_PROPERTY, message.getColor());
        }
        node.put(ADMIN_COMPOSED_PROPERTY, message.isAdminComposed());
    }

    /**
     * A zero id, which internal messages read back because theirs isn't written, picks the
     * five-argument constructor. Only type, account, body, priority and date are then used.
     */
    private static MessageInfoLine loadMessage(Preferences node) {
        MessageInfoLineType type = node.get(TYPE_PROPERTY);
        String accountCode = node.get(ACCOUNTCODE_PROPERTY);
        String body = node.get(BODY_PROPERTY);
        String originalBody = node.get(ORIGINAL_BODY_PROPERTY);
        TextMessage.Priority priority = node.get(PRIORITY_PROPERTY);

        long date = node.get(DATE_PROPERTY);
        int messageId = node.get(MESSAGE_ID_PROPERTY);
        if (messageId == MESSAGE_ID_UNDEFINED) {
            return new MessageInfoLine(type, accountCode, body, priority, date);
        }

        // Color is written only when non-null, so for such messages this reads an absent entry.
        Color color = node.get(COLOR_PROPERTY);
        boolean adminComposed = node.get(ADMIN_COMPOSED_PROPERTY);
        UserLanguage language = node.get(LANGUAGE_PROPERTY);
        return new MessageInfoLine(type, accountCode, body, originalBody, language, priority, color, adminComposed, messageId, date);
    }

    private static boolean loadUnreadFlag(Preferences node) {
        return node.get(UNREAD_PROPERTY);
    }
}
