/*
 * Application exception for a failed margin profile removal; construction always takes both a
 * message and a cause.
 */
package com.fenvetro.tos.api;

public class MarginProfileRemoveException extends ApplicationException {

    private static final long serialVersionUID = 6633826500688620758L;

    public MarginProfileRemoveException(String message, Throwable cause) {
        super(message, cause);
    }

}
