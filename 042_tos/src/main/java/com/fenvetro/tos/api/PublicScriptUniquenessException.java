/*
 * Application exception that carries a message and an underlying cause for a public-script
 * uniqueness failure.
 */
package com.fenvetro.tos.api;

public class PublicScriptUniquenessException extends ApplicationException {

    private static final long serialVersionUID = 89732485303L;

    public PublicScriptUniquenessException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
