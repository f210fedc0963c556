/*
 * Part of the trading server stand-in (stubs/server): the messages it sends to users.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageTopicsUtility;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.qdext.records.MessageRecord;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends messages to the clients: each message goes out as a {@code Message} record on the stream
 * collector, once per topic the message names (a user's text message on the user's topic), to the
 * clients subscribed to the topic. The text messages of each user are kept for the day, which the
 * client asks for when it connects ({@code NotificationService.getUserDayMessages}).
 * <p>
 * Other parts of the stand-in send a user a line of text with {@link #send(StandInData.User, String)},
 * for example on a fill.
 */
public class Messages {
    private static final Logging log = Logging.getLogging(Messages.class);

    private final QDDistributor stream;
    private final ZoneId zone;
    private final AtomicInteger ids = new AtomicInteger();
    /** The text messages of each user (by id) sent while the server runs. */
    private final Map<Integer, List<TextMessage>> sent = new ConcurrentHashMap<>();

    public Messages(QDCollector streamCollector, ZoneId zone) {
        this.stream = streamCollector.distributorBuilder().build();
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
     * Sends the message on each of the topics it names, else on the topic of its category, else on the
     * broadcast topic.
     */
    public void publish(MessageBase message) {
        List<String> topics = new ArrayList<>();
        message.addMessageTopics(topics);
        if (topics.isEmpty())
            topics.add(message.getMessageCategoryCoordinate() != null ?
                MessageCategory.getMessageCategoryTopic(message.getMessageCategoryCoordinate()) :
                MessageTopicsUtility.getBroadcastTopic());
        RecordBuffer buffer = new RecordBuffer();
        MessageRecord record = MessageRecord.getInstance();
        for (String topic : topics)
            record.setMessage(record.add(buffer, topic), message);
        if (!buffer.isEmpty())
            stream.process(buffer);
        log.info("Message on " + topics + ": " + message.getClass().getSimpleName());
    }

    public void close() {
        stream.close();
    }
}
