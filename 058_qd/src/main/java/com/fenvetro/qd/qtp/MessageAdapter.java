package com.fenvetro.qd.qtp;

import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.stats.QDStats;

import java.util.function.Consumer;

/**
 * Joins one connection to local collectors: takes the messages that come in and sends messages out
 * through the connection.
 */
public abstract class MessageAdapter extends MessageConsumerAdapter {
    final DataScheme scheme;
    private Consumer<byte[]> sender;

    protected MessageAdapter(DataScheme scheme) {
        this.scheme = scheme;
    }

    /**
     * Sets where the messages this adapter sends are written.
     */
    void setSender(Consumer<byte[]> sender) {
        this.sender = sender;
    }

    /**
     * Starts the adapter once its connection is up.
     */
    public abstract void start();

    /**
     * Stops the adapter when its connection is gone.
     */
    public abstract void close();

    /**
     * Sends the records of the source, from its position on, as one message of the type; an empty
     * source sends nothing.
     */
    protected void send(MessageType type, RecordSource source) {
        BinaryQTPComposer composer = new BinaryQTPComposer(scheme);
        ByteArrayOutput out = new ByteArrayOutput();
        composer.setOutput(out);
        composer.beginMessage(type);
        boolean any = false;
        RecordCursor cursor;
        while ((cursor = source.next()) != null) {
            composer.append(cursor);
            any = true;
        }
        if (!any)
            return;
        composer.endMessage();
        Consumer<byte[]> s = sender;
        if (s != null)
            s.accept(out.toByteArray());
    }

    /**
     * Makes the adapter of each new connection.
     */
    public interface Factory {
        MessageAdapter createAdapter(QDStats stats);
    }
}
