/*
 * Application exception for financing profile failures, built only from a message.
 */
package com.fenvetro.tos.api;

public class FinancingProfileException extends ApplicationException {

    private static final long serialVersionUID = -967426720171095852L;

    public FinancingProfileException(String msg) {
        super(msg);
    }

}
