package com.fenvetro.tos.api;

/**
 * Denotes invalid data to be send to NgOMS.
 */
public class BadNgomsDataException extends ApplicationException {
    private static final long serialVersionUID = -4722552977435091574L;

    /**
     * Only a message form exists, so no underlying cause can be attached.
     */
    public BadNgomsDataException(String msg) {
        super(msg);
    }
}
