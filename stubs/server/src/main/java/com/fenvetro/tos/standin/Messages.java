/*
 * Part of the trading server stand-in (stubs/server): the messages it sends its clients.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageTopicsUtility;
import com.fenvetro.tos.qdext.records.MessageRecord;

/**
 * Sends messages as the clients' message centrals listen for them: a {@code Message} record on the
 * stream collector, whose symbol is the topic. The stream hands it to the agents subscribed to the
 * topic at that moment and keeps nothing for later.
 */
public class Messages {
    private static final MessageRecord RECORD = MessageRecord.getInstance();

    private final QDDistributor distributor;

    public Messages(QDStream stream) {
        this.distributor = stream.distributorBuilder().build();
    }

    /**
     * Sends the message on each of its topics (its coordinates, its category, or the broadcast).
     */
    public void publish(MessageBase message) {
        for (String topic : MessageTopicsUtility.getMessageTopics(message))
            publish(topic, message);
    }

    /**
     * Sends a payload on the topic: a message, or the bytes that the topic's kind of message is
     * read from.
     */
    public void publish(String topic, Object payload) {
        RecordBuffer buffer = new RecordBuffer();
        RECORD.setMessage(RECORD.add(buffer, topic), payload);
        distributor.process(buffer);
    }

    public void close() {
        distributor.close();
    }
}
