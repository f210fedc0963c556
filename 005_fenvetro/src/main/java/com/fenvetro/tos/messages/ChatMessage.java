/*
 * Immutable chat message holding an id, chat id, timestamp, status, user id and nickname, body, an
 * original flag and an optional device type. The constructor is private, so instances come only
 * from the nested Builder. Builder.newInstance(message) copies every field of an existing message,
 * so a changed copy can be built from it. It reports the CHAT_STATISTIC category, and a staff-only
 * status marks it as needing a permission check.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.chat.ChatMessageStatus;
import com.fenvetro.tos.users.session.SessionDeviceType;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class ChatMessage extends ChatMessageBase implements MessageWithPermissionCheck {

    private static final long serialVersionUID = -2772566549658682776L;

    public static final int ID_UNDEFINED = 0;
    public static final int FULLY_EXPORTED = -1;

    private final int messageId;
    private final ChatMessageStatus messageStatus;
    private final boolean original;
    /**
     * chatId is also passed to ChatMessageBase, so getChatId and getChatCoordinate return the same
     * value.
     */
    private final int chatId;
    private final int userId;
    private final String messageBody;
    private final String userNickname;
    private final SessionDeviceType deviceType;

    private ChatMessage(int messageId, int chatId, long messageTime, ChatMessageStatus messageStatus, int userId, String userNickname, String messageBody, boolean isOriginal, @Nullable SessionDeviceType deviceType) {
        // The timestamp has no field in this class and goes to the base constructor.
        // Builder.newInstance reads it back through getMessageTime.
        super(chatId, messageTime);

        this.messageId = messageId;
        this.chatId = chatId;
        this.messageStatus = messageStatus;
        this.userId = userId;
        this.messageBody = messageBody;
        this.original = isOriginal;
        this.userNickname = userNickname;
        this.deviceType = deviceType;
    }

    public int getMessageId() {
        return messageId;
    }

    public ChatMessageStatus getMessageStatus() {
        return messageStatus;
    }

    public int getChatId() {
        return chatId;
    }

    public int getUserId() {
        return userId;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public boolean isOriginal() {
        return original;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public boolean isEmpty() {
        // isBlank covers null, empty and whitespace-only bodies. The second test matches only an
        // exact empty html pair, in any letter case. For example, null, "  " and "<HTML></HTML>"
        // are empty, but "<html> </html>" is not.
        return StringUtils.isBlank(messageBody) || messageBody.equalsIgnoreCase("<html></html>");
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.CHAT_STATISTIC;
    }

    @Override
    public String toString() {
        // messageStatus.name() throws NullPointerException for a message built without a status,
        // because the Builder sets no default.
        return "ChatMSG#" + messageId + "(" + chatId + ", U#" + userId + " " + messageStatus.name() + " original: " + original + ")";
    }

    @Nullable
    public SessionDeviceType getDeviceType() {
        return deviceType;
    }

    // Staff-only messages are delivered only after a permission check
    public boolean needPermissionCheck(String topic) {
        // The topic argument is not read, and the result depends only on the status. A null status
        // gives false.
        return getMessageStatus() == ChatMessageStatus.STAFF_ONLY;
    }

    public static class Builder {

        /**
         * Unset fields keep Java defaults: ids and timestamp are 0, original is false, and status,
         * nickname, body and device type are null. build does no validation.
         */
        private int messageId = 0;
        private long messageTimestamp;
        private ChatMessageStatus messageStatus;
        private int chatId = 0;
        private int userId;
        private String userNickname;
        private String messageBody;
        private boolean original;
        private SessionDeviceType deviceType;

        public Builder setMessageId(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessageTimestamp(long messageTimestamp) {
            this.messageTimestamp = messageTimestamp;
            return this;
        }

        public Builder setMessageStatus(ChatMessageStatus messageStatus) {
            this.messageStatus = messageStatus;
            return this;
        }

        public Builder setIsOriginal(boolean original) {
            this.original = original;
            return this;
        }

        public Builder setChatId(int chatId) {
            this.chatId = chatId;
            return this;
        }

        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserNickname(String userNickname) {
            this.userNickname = userNickname;
            return this;
        }

        public Builder setMessageBody(String messageBody) {
            this.messageBody = messageBody;
            return this;
        }

        public Builder setDeviceType(SessionDeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public ChatMessage build() {
            return new ChatMessage(messageId, chatId, messageTimestamp, messageStatus, userId, userNickname, messageBody, original, deviceType);
        }

        /**
         * Every field is copied, including a null device type, and later setters override single
         * fields. For example, newInstance(m).setMessageBody("x").build() keeps m's id, chat and
         * status.
         */
        public static Builder newInstance(ChatMessage message) {
            return newInstance()
                .setMessageId(message.getMessageId())
                .setMessageTimestamp(message.getMessageTime())
                .setMessageStatus(message.getMessageStatus())
                .setIsOriginal(message.isOriginal())
                .setChatId(message.getChatId())
                .setUserId(message.getUserId())
                .setUserNickname(message.getUserNickname())
                .setMessageBody(message.getMessageBody())
                .setDeviceType(message.getDeviceType());
        }

        public static Builder newInstance() {
            return new Builder();
        }
    }
}
