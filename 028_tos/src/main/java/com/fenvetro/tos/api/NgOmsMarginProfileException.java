/*
 * Margin profile failure on the NGOMS side. As a subclass of NgOmsApplicationException it can be
 * caught with other NGOMS errors, and its constructors just forward to that parent.
 */
package com.fenvetro.tos.api;

public class NgOmsMarginProfileException extends NgOmsApplicationException {

    private static final long serialVersionUID = 2168906277824010174L;

    public NgOmsMarginProfileException(String message) {
        super(message);
    }

    public NgOmsMarginProfileException(Throwable cause) {
        super(cause);
    }

    public NgOmsMarginProfileException(String message, Throwable cause) {
        super(message, cause);
    }

}
