package com.fenvetro.tos.clientmux;

import com.fenvetro.security.auth.AuthException;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.feed.clientmux.ClientMuxUserData;

public interface ClientMuxAuthService {
    /**
     * Returns TOSSessionToken for user in case of successfully authentication and null user is not valid.
     * Throws AuthException with information about consequence of failed authenticate
     *
     * @throws com.fenvetro.security.auth.AuthException
     *          with information about consequence of failed authenticate
     */
    TOSSessionToken authenticate(String userName, ClientMuxUserData clientData) throws AuthException;

    /**
     * Interface fields are implicitly public static final; both constants are in milliseconds.
     */
    long MAX_WAITING_PING_TIME = 90000; // 90 seconds
    /**
     * 20 * 60000 = 1,200,000 ms; the product is computed in int and fits before widening to long.
     */
    long SESSION_LIVE_TIME = 20 * 60000; // 20 minutes

    /**
     * Called when a ping is received.
     *
     * @return timeout in milliseconds beyond which async login is pending for the current session.
     */
    long ping();

    /**
     * Sets the quote delay for the user.
     */
    void setUserQuoteDelay(int delay);
}
