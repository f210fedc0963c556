/*
 * Unchecked exception for a subscription that could not be resolved; its constructors mirror
 * RuntimeException's, taking nothing, a message, a cause, or both.
 */
package com.fenvetro.tos.backend.subscriptions;

public class SubscriptionResolveException extends RuntimeException {

    private static final long serialVersionUID = -8852272697562898446L;

    public SubscriptionResolveException() {
    }

    public SubscriptionResolveException(String message) {
        super(message);
    }

    public SubscriptionResolveException(String message, Throwable cause) {
        super(message, cause);
    }

    public SubscriptionResolveException(Throwable cause) {
        super(cause);
    }
}
