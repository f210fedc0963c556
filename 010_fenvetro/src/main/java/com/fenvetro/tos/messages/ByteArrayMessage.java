/*
 * Wraps a raw byte payload that is sent to specific recipients rather than broadcast. A topic of
 * the form "voices.<number>" with a nonzero number marks the message as needing a permission
 * check.
 */
package com.fenvetro.tos.messages;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class ByteArrayMessage extends MessageBase implements MessageWithPermissionCheck {

    private static final long serialVersionUID = 828315664017668910L;

    private final byte[] payload;

    public ByteArrayMessage(byte[] payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    @Override
    public boolean isBroadcastMessage() {
        return false;
    }

    /**
     * Makes Java serialization of this object fail with UnsupportedOperationException, so the
     * payload has to travel as raw bytes.
     */
    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        throw new UnsupportedOperationException("Only byte payload should be transmitted");
    }

    @Override
    public boolean needPermissionCheck(String topic) {
        return getVoiceChatCoordinate(topic) != 0;
    }

    /**
     * "voices.12" gives 12, while "voices.abc", "chat.5", "voices.0" and null all give 0;
     * "voices.-3" gives -3, which is nonzero and so needs a check.
     */
    public static int getVoiceChatCoordinate(String topic) {
        if (topic == null || !topic.startsWith("voices."))
            return 0;

        try {
            return Integer.parseInt(topic.substring("voices.".length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "ByteArrayMessage{payload size=[" + payload.length + "]}";
    }
}
