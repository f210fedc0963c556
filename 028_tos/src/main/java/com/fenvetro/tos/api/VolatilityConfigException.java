/*
 * Application exception for volatility configuration errors, built only from a message.
 */
package com.fenvetro.tos.api;

public class VolatilityConfigException extends ApplicationException {

    private static final long serialVersionUID = 2869815923282288017L;

    public VolatilityConfigException(String msg) {
        super(msg);
    }

}
