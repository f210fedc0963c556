package com.fenvetro.qd.qtp;

import java.util.function.Consumer;

/**
 * Joins an adapter to a connection of another transport that carries the adapter's messages along
 * with its own traffic, such as an RMI connection: the messages the adapter sends go to the sender,
 * and the message bytes the connection receives are handed to the adapter.
 */
public class AttachedMessageConnection {
    private final MessageAdapter adapter;
    private final ByteArrayParser parser;

    public AttachedMessageConnection(MessageAdapter adapter, Consumer<byte[]> sender) {
        this.adapter = adapter;
        this.parser = new ByteArrayParser(adapter.scheme);
        adapter.setSender(sender);
    }

    /**
     * Starts the adapter once the connection is up.
     */
    public void start() {
        adapter.start();
    }

    /**
     * Hands the whole messages among the bytes to the adapter; the bytes of a message cut short
     * wait for the next call.
     *
     * @throws IllegalArgumentException when the bytes are not messages of the adapter's scheme
     */
    public synchronized void processMessages(byte[] bytes) {
        parser.addBytes(bytes, 0, bytes.length);
        parser.parse(adapter);
        parser.removeBytes(parser.getProcessed());
    }

    /**
     * Stops the adapter when the connection is gone.
     */
    public void close() {
        adapter.close();
    }
}
