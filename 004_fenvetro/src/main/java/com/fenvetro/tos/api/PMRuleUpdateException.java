/*
 * Application exception for a failed update of a PM rule, built either from a message or from an
 * underlying cause.
 */
package com.fenvetro.tos.api;

public class PMRuleUpdateException extends ApplicationException {

    private static final long serialVersionUID = -7730792785035888218L;

    public PMRuleUpdateException(String msg) {
        super(msg);
    }

    public PMRuleUpdateException(Throwable cause) {
        super(cause);
    }
}
