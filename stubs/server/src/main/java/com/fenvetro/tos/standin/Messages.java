/*
 * Part of the trading server stand-in (stubs/server): the messages it sends its clients.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.qdext.records.MessageRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends messages as the client's {@code MessageCentral} receives them: a {@link MessageRecord} on
 * the stream collector whose symbol is the message's topic (such as {@code accounts.<id>}), one
 * record for each topic the message names. Only clients subscribed to a topic get it.
 */
public class Messages {
    private static final Logging log = Logging.getLogging(Messages.class);

    private final QDDistributor distributor;

    public Messages(QDCollector stream) {
        this.distributor = stream.distributorBuilder().build();
    }

    public void publish(MessageBase message) {
        List<String> topics = new ArrayList<>();
        message.addMessageTopics(topics);
        MessageRecord record = MessageRecord.getInstance();
        RecordBuffer buffer = new RecordBuffer();
        for (String topic : topics)
            record.setMessage(record.add(buffer, topic), message);
        distributor.process(buffer);
        log.debug("Sent " + message + " on " + topics);
    }

    public void close() {
        distributor.close();
    }
}
