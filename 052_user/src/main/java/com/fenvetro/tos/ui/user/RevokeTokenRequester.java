/*
 * Sends a revoke request for the refresh token on shutdown, but only when the context holds OAuth
 * tokens and the session attribute IS_SCHW_AUTH is the string "true"; otherwise the external
 * callback runs at once. When revoking, a single-shot 5-second timer is started as well, and
 * callbackTimer guards the shared callback so whichever of the request listener or the timer runs
 * it first stops the timer and runs the external callback.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.invoker.beans.SchwUserManagementDescriptor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;

import java.awt.event.ActionListener;
import java.util.Map;

/**
 * Class for revoking tokens on application shutdown.
 */
class RevokeTokenRequester {

    private static final Logging log = Logging.getLogging(RevokeTokenRequester.class);

    private final ContextDescriptor cd;
    /**
     * Non-null only while a revoke is awaiting its outcome; the shared callback clears it.
     */
    private Timer callbackTimer;

    RevokeTokenRequester(ContextDescriptor cd) {
        this.cd = cd;
    }

    public void revokeTokensAndShutdown(Runnable externalCallback) {
        OAuthTokens oAuthTokens = OAuthTokens.KEY.getValue(cd);
        Map<String, String> sessionAttributes = SessionAttributesHolder.SESSION_ATTRIBUTES.getValue(cd);
        // Compares against Boolean.toString(true), so only the exact lowercase "true" counts.
        boolean isSchwabAuth =
            oAuthTokens != null && sessionAttributes != null && sessionAttributes.get("IS_SCHW_AUTH") != null
            && sessionAttributes.get("IS_SCHW_AUTH").equals(Boolean.toString(true));

        if (isSchwabAuth) {
            // A null timer makes this a no-op, so a second run after the first has cleared the
            // field does not repeat the external callback.
            Runnable callback = () -> {
                if (callbackTimer != null) {
                    callbackTimer.stop();
                    callbackTimer = null;
                    externalCallback.run();
                }
            };

            revokeSchwabRefreshToken(oAuthTokens.getRefreshToken(), callback);

            // if communication with the server fails, end the process via timer
            ActionListener timerListener = e -> {
                log.warn("callbackTimer event fired");
                callback.run();
            };
            // The request is sent before this assignment; if its listener ran synchronously inside
            // send, the callback saw a null timer and did nothing, and the timer then completes
            // the shutdown after 5 seconds.
            callbackTimer = startTimer(timerListener);
        } else {
            externalCallback.run();
        }
    }

    Timer startTimer(ActionListener timerListener) {
        // 5000 milliseconds, with repeats turned off so the listener fires at most once.
        Timer timer = Threads.createTimer(5000, timerListener)
            .setRepeats(false);
        timer.start();
        return timer;
    }

    void revokeSchwabRefreshToken(String refreshToken, Runnable callback) {
        // The callback runs on both success and error, so a failed revoke still continues to the
        // external callback.
        RequestListener<Request> listener = request -> {
            if (request.checkError()) {
                log.error(String.format("Error performing %s", request.getMethod()), request.getError());
            } else {
                log.info("Schwab refresh token has been revoked");
            }
            callback.run();
        };

        new Request(this, cd, SchwUserManagementDescriptor.REVOKE_SCHWAB_REFRESH_TOKEN, new Object[]{refreshToken})
            .setListener(listener).send();
    }
}
