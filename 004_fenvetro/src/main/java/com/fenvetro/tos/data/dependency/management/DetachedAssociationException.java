/*
 * Unchecked exception carrying only a message, so methods throwing it need not declare it.
 */
package com.fenvetro.tos.data.dependency.management;

public class DetachedAssociationException extends RuntimeException {
    private static final long serialVersionUID = -6282311064284857887L;

    public DetachedAssociationException(String message) {
        super(message);
    }
}
