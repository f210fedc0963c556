/*
 * Collects text and alert messages from a message agent and from postUrgentMessage. Each batch is
 * filtered, alerts are converted to regular-priority text messages with privacy masking, and every
 * kept message is shown as a message-center info line. Kept messages are also added to the news
 * history when one is bound. A notification sound is played only for single messages. The handler
 * stores itself in the context descriptor, and postUrgentMessage finds it there.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.messages.AlertMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.ui.locking.Lockable;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLineType;
import com.fenvetro.tos.ui.user.centrals.interaction.SoundAgent;
import com.fenvetro.tos.ui.user.centrals.news.NewsHistoryCentral;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.tface.MessageNewsEntity;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class UrgentMessagesHandler {

    public static final int URGENT_MESSAGE_FONT_SIZE = 20;

    /**
     * The key is private, so only postUrgentMessage reads the registered handler.
     */
    private static final PropertyKey<UrgentMessagesHandler> KEY = new PropertyKey<UrgentMessagesHandler>(UrgentMessagesHandler.class, false);

    private final ContextDescriptor cd;
    private final Supplier<Lockable> lockableSupplier;
    private final SoundAgent soundAgent;

    /**
     * With a supplier that yields null, a lock never suppresses sounds.
     */
    public UrgentMessagesHandler(@NotNull ContextDescriptor cd) {
        this(cd, () -> null);
    }

    /**
     * The handler is registered before the agent listeners are attached, so postUrgentMessage can
     * reach it as soon as construction ends.
     */
    public UrgentMessagesHandler(@NotNull ContextDescriptor cd, Supplier<Lockable> lockableSupplier) {
        this.cd = cd;
        this.cd.bind(KEY);
        KEY.setValue(this.cd, this);
        this.lockableSupplier = lockableSupplier;

        soundAgent = new SoundAgent(cd);

        // The agent is kept only as a local variable. Its listeners are method references that
        // route every delivery into messageReceived or messagesCollectionReceived.
        MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this::messageReceived);
        messageAgent.setCollectionListener(this::messagesCollectionReceived);
    }

    /**
     * Does nothing when no handler is bound to cd. Otherwise it builds an urgent, red, size-20
     * message for user 0 and sends it through the same path as received messages.
     */
    public static void postUrgentMessage(ContextDescriptor cd, String text) {
        UrgentMessagesHandler messagesHandler = KEY.getValue(cd);
        if (messagesHandler == null) return;

        TextMessage urgentMessage = TextMessage.newBuilder()
            .setUserId(0)
            .setPriority(TextMessage.Priority.URGENT)
            .setText(text)
            .setFontSize(URGENT_MESSAGE_FONT_SIZE)
            .setFontColor(Color.RED)
            .build();
        messagesHandler.messageReceived(urgentMessage);
    }

    private static MessageInfoLine createInfoLine(TextMessage message) {
        MessageInfoLineType type = message.isAlert() ? MessageInfoLineType.ALERT : MessageInfoLineType.ANNOUNCEMENT;
        int id = message.getMessageId();
        String text = message.getText();
        String originalText = message.getOriginalText();
        // StringUtils.isNotBlank treats null, empty and whitespace-only text as missing, so the
        // original text is used instead.
        String body = StringUtils.isNotBlank(text) ? text : originalText;
        TextMessage.Priority priority = message.getPriority();
        if (id == 0) {
            // Urgent message
            return new MessageInfoLine(type, null, body, priority);
        }
        UserLanguage language = message.getLanguage();
        Color color = message.getColor();
        boolean adminComposed = message.isAdminComposed();
        long time = message.getMessageTime();
        return new MessageInfoLine(type, null, body, originalText, language, priority, color, adminComposed, id, time);
    }

    private static List<MessageInfoLine> createInfoLines(List<TextMessage> messages) {
        return messages.stream().map(UrgentMessagesHandler::createInfoLine).collect(Collectors.toList());
    }

    private static List<MessageNewsEntity> createNewsEntities(List<TextMessage> messages) {
        return messages.stream().map(MessageNewsEntity::new).collect(Collectors.toList());
    }

    /**
     * Wrapping the single message in a one-element collection lets it qualify for the
     * single-message sound rule.
     */
    private void messageReceived(MessageBase message) {
        messagesCollectionReceived(Collections.singleton(message));
    }

    /**
     * Text messages are kept as they are. An alert message is kept only if it needs a notification
     * and is not an admin alert, and any other message type is dropped. The message center is
     * called even when nothing is kept, while history entries need a bound NewsHistoryCentral.
     */
    private void messagesCollectionReceived(Collection<MessageBase> messages) {
        List<TextMessage> textMessages = new ArrayList<TextMessage>(messages.size());
        for (MessageBase message : messages) {
            if (message instanceof TextMessage) {
                textMessages.add((TextMessage) message);
            } else if (message instanceof AlertMessage) {
                AlertMessage alertMessage = (AlertMessage) message;
                if (alertMessage.isNotificationNeeded() && !alertMessage.getAlert().isAdminAlert()) {
                    textMessages.add(createAlertTextMessage(alertMessage));
                }
            }
        }
        MessageCenter.addMessages(cd, createInfoLines(textMessages));
        NewsHistoryCentral historyCentral = NewsHistoryCentral.KEY.getValue(cd);
        if (historyCentral != null) {
            historyCentral.addMessageEntries(createNewsEntities(textMessages));
        }
        playSoundIfNeeded(textMessages);
    }

    private boolean isSoundEnabled() {
        // TODO: It's better to stop playing a sound of the previously played message when a Lockable
        // instance is locked instead of preventing playing any notification sounds. Looks like Lockable does not provide the way
        // to find out if it is locked so a complex implementation of Lockable should be done for that.
        Lockable lockable = lockableSupplier.get();
        // No lockable means sounds are allowed.
        return lockable == null || !lockable.isLocked();
    }

    private void playSoundIfNeeded(List<TextMessage> textMessages) {
        // A sound is played only when exactly one message arrives, never for a batch of messages.
        if (textMessages.size() != 1 || !isSoundEnabled())
            return;

        TextMessage message = textMessages.get(0);
        // Any priority other than REGULAR counts as urgent. An URGENT message sounds even with
        // alert sounds off, a regular alert sounds only when alert sounds are enabled, and a
        // regular announcement never sounds.
        boolean urgent = message.getPriority() != TextMessage.Priority.REGULAR;
        if (urgent || (message.isAlert() && soundAgent.isAlertSoundEnabled())) {
            soundAgent.play(message.getSoundTag() != null ? message.getSoundTag() : SoundTag.DEFAULT);
        }
    }

    private TextMessage createAlertTextMessage(AlertMessage message) {
        AlertData alert = message.getAlert();
        String messageText = message.getText();
        // In privacy mode, String.replace swaps every occurrence of the alert's plain text form in
        // the message for its secure form.
        if (PrivacyModeProperty.KEY.isPrivacy(cd, alert))
            messageText = messageText.replace(alert.toString(), alert.toSecureString());

        // Converted alerts carry REGULAR priority and the alert flag, and they take the alert's
        // close time and sound tag.
        return TextMessage.newBuilder()
            .setUserId(alert.getUserId())
            .setPriority(TextMessage.Priority.REGULAR)
            .setText(messageText)
            .setSoundTag(alert.getSoundTag())
            .setTime(alert.getCloseTime())
            .setAlert(true)
            .build();
    }

}
