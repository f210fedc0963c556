/*
 * Carries remote calls both ways over one socket, along with the attached adapter's messages.
 * start launches a daemon reader that decodes each frame. A request is served on a pooled thread
 * and answered with a RESULT or ERROR frame under the same id, while an answer to this side's
 * request is matched by id in running and completes it. Senders, serving threads and the adapter
 * all write under the object's monitor. close fails every request still in running with
 * DISCONNECTION and reports to the endpoint.
 */
package com.fenvetro.rmi;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.qtp.AttachedMessageConnection;
import com.fenvetro.qd.qtp.MessageAdapter;
import com.fenvetro.qd.stats.QDStats;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One socket of an endpoint. Each frame is a kind byte, the request id, the length of the data and
 * the data: a request's marshalled operation, subject and arguments; a result; or an error type
 * with what was thrown.
 */
class RMIConnection {
    private static final Logging log = Logging.getLogging(RMIConnection.class);
    private static final byte REQUEST = 1;
    private static final byte RESULT = 2;
    private static final byte ERROR = 3;
    /**
     * A frame of quote data messages of the endpoint's attached adapter; its request id is 0.
     */
    private static final byte MESSAGE = 4;
    /**
     * Kind byte, long id and int length: 1 + 8 + 4 = 13 bytes before the data.
     */
    private static final int FRAME_HEADER_SIZE = 13;

    private final RMIEndpoint endpoint;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    /**
     * Requests this side sent and still awaits, by id; entries leave on answer, forget, failed
     * write or close.
     */
    private final Map<Long, RMIRequest<?>> running = new ConcurrentHashMap<>();
    /**
     * Serves incoming requests off the reader thread; its threads are daemons and close shuts the
     * pool down.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RMIExecutor");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean closed;
    private final AttachedMessageConnection attached;

    RMIConnection(RMIEndpoint endpoint, Socket socket) throws IOException {
        this.endpoint = endpoint;
        this.socket = socket;
        this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        MessageAdapter.Factory factory = endpoint.getAttachedMessageAdapterFactory();
        // Without a factory there is no adapter; MESSAGE frames read are then dropped and none are
        // sent.
        this.attached = factory == null ? null :
            new AttachedMessageConnection(factory.createAdapter(QDStats.VOID), this::sendMessages);
    }

    void start() {
        if (attached != null)
            attached.start();
        Thread reader = new Thread(this::read, "RMIReader-" + socket.getRemoteSocketAddress());
        reader.setDaemon(true);
        reader.start();
    }

    void send(long id, RMIRequest<?> request, long runningTimeout) {
        byte[] message = request.getMessage();
        // The entry goes in before the frame is written, so an answer arriving before write
        // returns still finds its request.
        running.put(id, request);
        // When markSent returns false the request is not written and its entry is taken back.
        if (!request.markSent(runningTimeout)) {
            running.remove(id);
            return;
        }
        try {
            if (closed)
                throw new IOException("Connection is closed");
            write(REQUEST, id, message);
        } catch (IOException e) {
            close();
            // Only a request still in running is failed here; if close already drained it, close
            // has failed it once.
            if (running.remove(id) != null)
                request.fail(new RMIException(RMIExceptionType.DISCONNECTION, e));
        }
    }

    /**
     * Sent with id 0; a failed write closes the connection and the messages are lost.
     */
    private void sendMessages(byte[] messages) {
        try {
            if (closed)
                throw new IOException("Connection is closed");
            write(MESSAGE, 0, messages);
        } catch (IOException e) {
            close();
        }
    }

    private void receiveMessages(byte[] messages) {
        if (attached == null)
            return;
        try {
            attached.processMessages(messages);
        } catch (RuntimeException e) {
            log.warn("Bad messages from " + socket.getRemoteSocketAddress() + ": " + e);
            close();
        }
    }

    void forget(RMIRequest<?> request) {
        running.values().remove(request);
    }

    /**
     * The monitor keeps a frame's header and data together; each frame is flushed on its own.
     */
    private synchronized void write(byte kind, long id, byte[] data) throws IOException {
        out.writeByte(kind);
        out.writeLong(id);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
        endpoint.writtenBytes.addAndGet(FRAME_HEADER_SIZE + data.length);
    }

    private void read() {
        try {
            while (!closed) {
                byte kind = in.readByte();
                long id = in.readLong();
                int length = in.readInt();
                // readNBytes returns fewer bytes only at end of stream: a length of 100 with 40
                // bytes left ends with "Frame ends after 40 of 100 bytes".
                byte[] data = in.readNBytes(length);
                if (data.length < length)
                    throw new EOFException("Frame ends after " + data.length + " of " + length + " bytes");
                endpoint.readBytes.addAndGet(FRAME_HEADER_SIZE + data.length);
                if (kind == REQUEST) {
                    executor.execute(() -> serve(id, data));
                } else if (kind == MESSAGE) {
                    receiveMessages(data);
                } else {
                    // Any other kind is an answer: RESULT succeeds, anything else fails; an id no
                    // longer in running is ignored.
                    RMIRequest<?> request = running.remove(id);
                    if (request != null) {
                        if (kind == RESULT)
                            request.succeed(data);
                        else
                            request.fail(unmarshalError(data));
                    }
                }
            }
        } catch (IOException e) {
            // Closing the socket under the reader makes this read fail, so an error after close is
            // not logged.
            if (!closed)
                log.debug("Connection " + socket.getRemoteSocketAddress() + " lost: " + e);
        } finally {
            close();
        }
    }

    private static RMIException unmarshalError(byte[] data) {
        try {
            // The payload is {type name, cause}; any other shape or an unknown type name becomes
            // APPLICATION_ERROR_UNMARSHALLING_ERROR.
            Object[] error = (Object[]) RMIRequest.unmarshal(data);
            return new RMIException(RMIExceptionType.valueOf((String) error[0]), (Throwable) error[1]);
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            return new RMIException(RMIExceptionType.APPLICATION_ERROR_UNMARSHALLING_ERROR, e);
        }
    }

    private void serve(long id, byte[] data) {
        byte kind = RESULT;
        byte[] answer;
        try {
            Object[] message;
            try {
                message = (Object[]) RMIRequest.unmarshal(data);
            } catch (IOException | ClassNotFoundException | RuntimeException e) {
                throw new RMIException(RMIExceptionType.PARAMETERS_UNMARSHALLING_ERROR, e);
            }
            // The message is {service name, signature, marshalled subject, arguments}; the subject
            // is unmarshalled on its own so its failure gets its own type.
            Object subject;
            try {
                subject = RMIRequest.unmarshal((byte[]) message[2]);
            } catch (IOException | ClassNotFoundException | RuntimeException e) {
                throw new RMIException(RMIExceptionType.SUBJECT_UNMARSHALLING_ERROR, e);
            }
            Object result = endpoint.execute((String) message[0], (String) message[1], subject, (Object[]) message[3]);
            try {
                answer = RMIRequest.marshal(result);
            } catch (IOException e) {
                throw new RMIException(RMIExceptionType.RESULT_MARSHALLING_ERROR, e);
            }
        } catch (RMIException e) {
            kind = ERROR;
            answer = marshalError(e);
        }
        try {
            write(kind, id, answer);
        } catch (IOException e) {
            close();
        }
    }

    /**
     * A cause that will not serialize is replaced by a plain Exception holding its string form,
     * sent as APPLICATION_ERROR_MARSHALLING_ERROR.
     */
    private static byte[] marshalError(RMIException e) {
        try {
            return RMIRequest.marshal(new Object[] {e.getType().name(), e.getCause()});
        } catch (IOException notSerializable) {
            try {
                return RMIRequest.marshal(new Object[] {RMIExceptionType.APPLICATION_ERROR_MARSHALLING_ERROR.name(),
                    new Exception(String.valueOf(e.getCause()))});
            } catch (IOException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    void close() {
        if (closed)
            return;
        // Set first so the reader loop and later sends see it; closing the socket then unblocks
        // the reader.
        closed = true;
        if (attached != null)
            attached.close();
        try {
            socket.close();
        } catch (IOException ignored) {
            // the socket is gone either way
        }
        executor.shutdown();
        // Copied and cleared before failing, so the remove in send finds the entry gone and the
        // request is not failed twice.
        List<RMIRequest<?>> lost = new ArrayList<>(running.values());
        running.clear();
        for (RMIRequest<?> r : lost)
            r.fail(new RMIException(RMIExceptionType.DISCONNECTION, null));
        endpoint.connectionLost(this);
    }
}
