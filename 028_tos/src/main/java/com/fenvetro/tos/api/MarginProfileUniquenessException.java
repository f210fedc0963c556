/*
 * Application exception for a margin profile uniqueness conflict, built from a message only.
 */
package com.fenvetro.tos.api;

public class MarginProfileUniquenessException extends ApplicationException {

    private static final long serialVersionUID = 3334699255277773482L;

    public MarginProfileUniquenessException(String message) {
        super(message);
    }

}
