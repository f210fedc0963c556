package com.fenvetro.tos.messages;

/**
 * Carries a payload that is not a message itself, such as a voice chunk or closed captions decoded
 * from the bytes of a topic.
 */
public class CustomMessage extends MessageBase {
    private static final long serialVersionUID = 1L;

    private final Object message;

    public CustomMessage(Object message) {
        this.message = message;
    }

    /**
     * Returns the payload carried.
     */
    public Object getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CustomMSG(" + message + ")";
    }
}
