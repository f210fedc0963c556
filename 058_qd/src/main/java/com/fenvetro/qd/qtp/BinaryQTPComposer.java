package com.fenvetro.qd.qtp;

import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.io.IOUtil;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.ng.RecordCursor;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Writes messages in the binary form that {@link ByteArrayParser} reads. A message is its type id
 * and the length of its body as compact ints, then the body: for each record its record id and
 * symbol cipher as compact ints, the symbol text when the cipher is 0, then for data its event
 * flags and int fields as compact ints and its object fields as serialized objects, and for
 * subscription its time as a compact long.
 */
public class BinaryQTPComposer {
    private final DataScheme scheme;
    private final ByteArrayOutput body = new ByteArrayOutput();
    private ByteArrayOutput output;
    private MessageType type;

    public BinaryQTPComposer(DataScheme scheme) {
        this.scheme = scheme;
    }

    /**
     * A composer of the scheme. Messages of this form never carry record descriptions (both sides
     * know the scheme), so {@code describeRecords} changes nothing.
     */
    public BinaryQTPComposer(DataScheme scheme, boolean describeRecords) {
        this(scheme);
    }

    /**
     * Sets where whole messages are written.
     */
    public void setOutput(ByteArrayOutput output) {
        this.output = output;
    }

    public void beginMessage(MessageType type) {
        this.type = type;
        body.clear();
    }

    /**
     * Adds the record of the cursor to the message.
     */
    public void append(RecordCursor cursor) {
        DataRecord record = cursor.getRecord();
        if (scheme.getRecord(record.getId()) != record)
            throw new IllegalArgumentException("Record " + record + " is not of the scheme");
        try {
            IOUtil.writeCompactInt(body, record.getId());
            IOUtil.writeCompactInt(body, cursor.getCipher());
            if (cursor.getCipher() == 0)
                IOUtil.writeUTFString(body, cursor.getSymbol());
            if (type.getRecordMode().hasData()) {
                IOUtil.writeCompactInt(body, cursor.getEventFlags());
                for (int i = 0; i < record.getIntFieldCount(); i++)
                    IOUtil.writeCompactInt(body, cursor.getInt(i));
                for (int i = 0; i < record.getObjFieldCount(); i++)
                    IOUtil.writeObject(body, cursor.getObj(i));
            } else {
                IOUtil.writeCompactLong(body, cursor.getTime());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes the message to the output.
     */
    public void endMessage() {
        try {
            IOUtil.writeCompactInt(output, type.getId());
            IOUtil.writeCompactInt(output, body.getPosition());
            output.write(body.getBuffer(), 0, body.getPosition());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
