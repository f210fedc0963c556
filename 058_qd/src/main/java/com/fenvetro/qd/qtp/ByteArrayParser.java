package com.fenvetro.qd.qtp;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.IOUtil;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;

import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * Reads the messages that {@link BinaryQTPComposer} writes from the bytes added to it. Only whole
 * messages are read; the bytes of a message cut short stay until more are added.
 */
public class ByteArrayParser {
    private final DataScheme scheme;
    private byte[] bytes = new byte[0];
    private int length;
    private int processed;

    public ByteArrayParser(DataScheme scheme) {
        this.scheme = scheme;
    }

    public void addBytes(byte[] buffer, int offset, int count) {
        if (length + count > bytes.length)
            bytes = Arrays.copyOf(bytes, Math.max(length + count, bytes.length * 2));
        System.arraycopy(buffer, offset, bytes, length, count);
        length += count;
    }

    /**
     * Returns the number of bytes, from the first one held, of the whole messages read.
     */
    public int getProcessed() {
        return processed;
    }

    /**
     * Drops the given number of bytes from the front.
     */
    public void removeBytes(int count) {
        System.arraycopy(bytes, count, bytes, 0, length - count);
        length -= count;
        processed = Math.max(0, processed - count);
    }

    /**
     * Reads the whole messages held after those read before and hands each to the consumer.
     *
     * @throws IllegalArgumentException when the bytes are not messages of this scheme
     */
    public void parse(MessageConsumerAdapter consumer) {
        ByteArrayInput in = new ByteArrayInput(Arrays.copyOf(bytes, length));
        in.setPosition(processed);
        while (true) {
            int typeId;
            int bodyLength;
            try {
                typeId = IOUtil.readCompactInt(in);
                bodyLength = IOUtil.readCompactInt(in);
            } catch (IOException e) {
                return; // message header cut short
            }
            if (bodyLength < 0)
                throw new IllegalArgumentException("Invalid message length " + bodyLength);
            if (in.available() < bodyLength)
                return;
            MessageType type = MessageType.findById(typeId);
            if (type == null)
                throw new IllegalArgumentException("Unknown message type " + typeId);
            int end = in.getPosition() + bodyLength;
            RecordBuffer buffer = readBody(in, end, type);
            processed = end;
            // Data goes on as the buffer itself, a record source, so that its event flags go with it.
            if (type.getRecordMode().hasData())
                consumer.processData(buffer, type);
            else
                consumer.processSubscription(buffer, type);
        }
    }

    private RecordBuffer readBody(ByteArrayInput in, int end, MessageType type) {
        RecordBuffer buffer = new RecordBuffer(type.getRecordMode());
        try {
            while (in.getPosition() < end) {
                int id = IOUtil.readCompactInt(in);
                if (id < 0 || id >= scheme.getRecordCount())
                    throw new IllegalArgumentException("Unknown record id " + id);
                DataRecord record = scheme.getRecord(id);
                int cipher = IOUtil.readCompactInt(in);
                String symbol = cipher == 0 ? IOUtil.readUTFString(in) : null;
                RecordCursor cursor = buffer.add(record, cipher, symbol);
                if (type.getRecordMode().hasData()) {
                    cursor.setEventFlags(IOUtil.readCompactInt(in));
                    for (int i = 0; i < record.getIntFieldCount(); i++)
                        cursor.setInt(i, IOUtil.readCompactInt(in));
                    for (int i = 0; i < record.getObjFieldCount(); i++)
                        cursor.setObj(i, IOUtil.readObject(in));
                } else {
                    cursor.setTime(IOUtil.readCompactLong(in));
                }
            }
        } catch (EOFException e) {
            throw new IllegalArgumentException("Message body cut short", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (in.getPosition() != end)
            throw new IllegalArgumentException("Message body overruns its length");
        return buffer;
    }
}
