/*
 * Serves one socket. run starts the adapter, then reads frames made of a compact type id, a
 * compact length and that many body bytes. It rebuilds each frame in a buffer and hands it to the
 * parser, which passes its messages to the adapter. Messages the adapter sends go out through
 * write, which the constructor installs as the adapter's sender, so they may come from threads
 * other than the reading one. The read loop ends only by an exception, such as end of stream or
 * the socket being closed, and close then stops the adapter and closes the socket.
 */
package com.fenvetro.qd.qtp;

import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.io.IOUtil;
import com.fenvetro.logging.Logging;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One open connection: reads the messages that come in and hands them to its adapter, and writes
 * the messages the adapter sends.
 */
class SocketConnection {
    private static final Logging log = Logging.getLogging(SocketConnection.class);

    private final Socket socket;
    private final MessageAdapter adapter;
    private final ByteArrayParser parser;
    private final OutputStream out;

    SocketConnection(Socket socket, MessageAdapter adapter) throws IOException {
        this.socket = socket;
        this.adapter = adapter;
        this.parser = new ByteArrayParser(adapter.scheme);
        this.out = socket.getOutputStream();
        // The sender is set before run starts the adapter, so messages the adapter sends from
        // start already reach the peer.
        adapter.setSender(this::write);
    }

    private void write(byte[] message) {
        try {
            // Locking the stream keeps whole messages sent by different threads from interleaving.
            synchronized (out) {
                out.write(message);
                out.flush();
            }
        } catch (IOException e) {
            log.info("Cannot write to " + socket.getRemoteSocketAddress() + ": " + e);
            // A failed write closes the whole connection, and closing the socket also ends the
            // read loop in run.
            close();
        }
    }

    /**
     * Starts the adapter and reads messages until the connection closes.
     */
    void run() {
        try {
            adapter.start();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            ByteArrayOutput message = new ByteArrayOutput();
            while (true) {
                message.clear();
                int typeId = IOUtil.readCompactInt(in);
                int length = IOUtil.readCompactInt(in);
                if (length < 0)
                    throw new IOException("Invalid message length " + length);
                // readNBytes returns fewer bytes only at end of stream, and the next line turns
                // that into an EOFException.
                byte[] body = in.readNBytes(length);
                if (body.length < length)
                    throw new EOFException("Message ends after " + body.length + " of " + length + " bytes");
                // The parser gets the whole frame with its header encoded again; for example, type
                // 5 with length 3 becomes the compact ints 5 and 3 followed by the three body
                // bytes.
                IOUtil.writeCompactInt(message, typeId);
                IOUtil.writeCompactInt(message, length);
                message.write(body);
                parser.addBytes(message.getBuffer(), 0, message.getPosition());
                parser.parse(adapter);
                // The bytes the parser has consumed are dropped, and anything it left stays in
                // front of the next frame.
                parser.removeBytes(parser.getProcessed());
            }
        } catch (IOException | RuntimeException e) {
            // After close has closed the socket, the exception is the expected way out and is not
            // logged.
            if (!socket.isClosed())
                log.info("Connection " + socket.getRemoteSocketAddress() + " closed: " + e);
        } finally {
            close();
        }
    }

    /**
     * close may run more than once for one connection: from a failed write, from the connector's
     * stop and from the finally block of run.
     */
    void close() {
        adapter.close();
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
