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
 * Sends messages as the client's message central listens for them: a {@code Message} record on the
 * server's stream collector whose symbol is the message's topic, such as a user's
 * ({@code users.<id>}) or the broadcast one. Only clients subscribed to the topic when it is sent get it.
 */
public class Messages {
    private final QDDistributor distributor;

    public Messages(QDStream stream) {
        this.distributor = stream.distributorBuilder().build();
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

    public void close() {
        distributor.close();
    }
}
