package com.fenvetro.tos.api;

public class MessageNotFoundException extends ApplicationException {
    private static final long serialVersionUID = -967426720171095852L;

    /**
     * Creates exception with a given message.
     *
     * @param msg exception message
     */
    public MessageNotFoundException(String msg) {
        super(msg);
    }

    /**
     * Creates exception with another throwable as cause
     *
     * @param t throwable instance to set as cause of this exception
     */
    public MessageNotFoundException(Throwable t) {
        // The cause is passed up unchanged, and the parent class decides the message.
        super(t);
    }

    /**
     * Creates exception with given message and cause throwable
     *
     * @param msg exception message
     * @param t throwable cause for this exception
     */
    public MessageNotFoundException(String msg, Throwable t) {
        super(msg, t);
    }
}
