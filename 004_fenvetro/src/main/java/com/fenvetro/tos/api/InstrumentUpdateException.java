/*
 * Application exception for a failed instrument update. Each of its four constructors passes the
 * message, the cause, both or neither straight to ApplicationException.
 */
package com.fenvetro.tos.api;

public class InstrumentUpdateException extends ApplicationException {

    private static final long serialVersionUID = 3153849798209560252L;

    public InstrumentUpdateException() {
        super();
    }

    public InstrumentUpdateException(String msg) {
        super(msg);
    }

    public InstrumentUpdateException(Throwable cause) {
        super(cause);
    }

    public InstrumentUpdateException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
