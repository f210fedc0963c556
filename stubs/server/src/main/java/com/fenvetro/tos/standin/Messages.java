/*
 * Part of the trading server stand-in (stubs/server): the messages it sends its clients.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageTopicsUtility;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.MessageRecord;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Sends messages as the client's message central listens for them: a {@code Message} record on the
 * server's stream collector whose symbol is the message's topic, such as a user's
 * ({@code users.<id>}) or the broadcast one. Only clients subscribed to the topic when it is sent get it.
 * <p>
 * Other parts of the stand-in send a user a line of text with {@link #send(StandInData.User, String)},
 * for example on a fill; the text messages of each user are kept for the day, which the client asks for
 * when it connects ({@code NotificationService.getUserDayMessages}).
 */
public class Messages {
    private final QDDistributor distributor;
    private final ZoneId zone;
    private final AtomicInteger ids = new AtomicInteger();
    /** The text messages of each user (by id) sent while the server runs. */
    private final Map<Integer, List<TextMessage>> sent = new ConcurrentHashMap<>();

    public Messages(QDStream stream, ZoneId zone) {
        this.distributor = stream.distributorBuilder().build();
        this.zone = zone;
    }

    /**
     * Sends the user a regular text message now and keeps it among the user's messages of the day.
     */
    public TextMessage send(StandInData.User user, String text) {
        TextMessage message = TextMessage.newBuilder()
            .setMessageId(ids.incrementAndGet())
            .setUserKey(UserKey.create(user.id, user.login))
            .setPriority(TextMessage.Priority.REGULAR)
            .setLanguage(UserLanguage.DEFAULT_LANGUAGE)
            .setText(text)
            .setOriginalText(text)
            .setTime(System.currentTimeMillis())
            .build();
        sent.computeIfAbsent(user.id, id -> new CopyOnWriteArrayList<>()).add(message);
        publish(message);
        return message;
    }

    /**
     * The user's text messages sent since the day began (in the server's zone).
     */
    public List<TextMessage> getDayMessages(StandInData.User user) {
        long dayStart = Instant.now().atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
        List<TextMessage> result = new ArrayList<>();
        for (TextMessage message : sent.getOrDefault(user.id, List.of()))
            if (message.getMessageTime() >= dayStart)
                result.add(message);
        return result;
    }

    /**
     * Sends a message on each of its topics: a user's message on the user's topic, a broadcast one
     * on the broadcast topic.
     */
    public void publish(MessageBase message) {
        for (String topic : MessageTopicsUtility.getMessageTopics(message))
            publish(topic, message);
    }

    public void publish(String topic, MessageBase message) {
        MessageRecord record = MessageRecord.getInstance();
        RecordBuffer buffer = new RecordBuffer();
        record.setMessage(record.add(buffer, topic), message.getPayload());
        distributor.process(buffer);
    }

    /**
     * Tells the listener the topic of each new subscription to messages (the first client's on the
     * topic), so that the part of the stand-in that sends on it can tell the subscriber what it missed.
     */
    public void onSubscribed(Consumer<String> listener) {
        distributor.getAddedSubscriptionProvider().setSubscriptionListener(p -> p.retrieveSubscription(
            new SubscriptionVisitor() {
                @Override
                public boolean hasCapacity() {
                    return true;
                }

                @Override
                public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                    if (record == MessageRecord.getInstance())
                        listener.accept(ThinkorswimDataScheme.CODEC.decode(cipher, symbol));
                }
            }));
    }

    public void close() {
        distributor.close();
    }
}
