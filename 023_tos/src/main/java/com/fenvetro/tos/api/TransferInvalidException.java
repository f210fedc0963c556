/*
 * ApplicationException for invalid transfer data. Its constructors take no details, a message, a
 * cause, or both, and each passes them unchanged to the superclass.
 */
package com.fenvetro.tos.api;

/**
 * Exception thrown when transfer data are invalid
 */
public class TransferInvalidException extends ApplicationException {

    private static final long serialVersionUID = -967426720171095852L;

    public TransferInvalidException() {
        super();
    }

    public TransferInvalidException(String msg) {
        super(msg);
    }

    public TransferInvalidException(Throwable t) {
        super(t);
    }

    public TransferInvalidException(String msg, Throwable t) {
        super(msg, t);
    }
}
