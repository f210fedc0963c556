/*
 * Application exception for futures fee uniqueness conflicts; its one constructor needs both
 * message and cause.
 */
package com.fenvetro.tos.api;

public class FuturesFeeUniquenessException extends ApplicationException{

    private static final long serialVersionUID = 5483968470696606182L;

    public FuturesFeeUniquenessException(String message, Throwable cause) {
        super(message, cause);
    }
}
