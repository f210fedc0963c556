package com.fenvetro.qd.qtp;

import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.ng.RecordSource;

/**
 * Takes the messages a {@link ByteArrayParser} reads; each kind is ignored unless a subclass takes
 * it.
 */
public abstract class MessageConsumerAdapter {
    /**
     * Takes the records of a data message.
     */
    protected void processData(DataIterator iterator, MessageType type) {
    }

    /**
     * Takes the records and symbols of a subscription message.
     */
    protected void processSubscription(RecordSource subscription, MessageType type) {
    }
}
