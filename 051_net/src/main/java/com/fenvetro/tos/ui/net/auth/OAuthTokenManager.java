/*
 * Keeps the OAuth refresh and access tokens of one context current on a dedicated thread. Tokens
 * and their expirations arrive from the session attributes or from renewal replies; both paths
 * update shared state under lock and call notifyAll. The loop in tokenUpdateLoop holds that lock,
 * waiting until the next expiration margin. It then asks the server to renew the refresh token or
 * validate the access token, with the request sent on the Swing event thread. Each change is
 * published as an OAuthTokens snapshot under OAuthTokens.KEY, and repeated unanswered requests
 * trigger a randomized back-off.
 */
package com.fenvetro.tos.ui.net.auth;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.auth.oauth.model.OAuthAuthenticationDetail;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.util.TradingTime;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.SwingUtilities;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.NonNls;

/**
 *  Watches for tokens and validates &amp; renews them as necessary.
 *  @see OAuthTokens
 */

public class OAuthTokenManager {

    @NonNls
    private static final Logging log = Logging.getLogging(OAuthTokenManager.class);

    private final ContextDescriptor cd;
    private final String tag;
    private final List<InetAddress> route;
    private final Object lock = new Object();

    /**
     * Read while building request parameters and written under lock, hence volatile.
     */
    private volatile String refreshToken;
    private volatile String accessToken;
    /**
     * Both expirations are absolute epoch milliseconds from convertToEpochTime. A refresh
     * expiration still 0 keeps the loop idle until tokens arrive.
     */
    private long refreshExpiration;
    private long accessExpiration;
    /**
     * Incremented per request sent and reset to 0 only when a new token with valid expiration is
     * accepted, or when the refresh token has expired.
     */
    private int numReqsWithoutSuccessfulResponse;
    /**
     * Fraction used to jitter wait times; it stays 0 until the ACCESS_VARIATION_PERCENT attribute
     * arrives, which makes every coefficient exactly 1.0.
     */
    private double accessVariationPercent;

    /**
     * Margins before expiration: renewal of the refresh token starts once it has 7 days or less
     * left, and access validation once it has 20 seconds or less left.
     */
    private static final long REFRESH_EXPIRATION_THRESHOLD = 7 * 24 * 60 * 60 * 1000;   /* 7 days, in millis */
    private static final long ACCESS_EXPIRATION_THRESHOLD = 20 * 1000;   /* 20 sec, in millis */

    private static final long FAILURE_DELAY = 300_000;                  /* 5 min, in millis */
    private static final long FAILURE_THRESHOLD = 3;                    /* successive number of failed requests */

    /**
     * Accepted ranges for server-sent expirations in seconds, exclusive at both ends; values
     * outside them leave the current token in place.
     */
    private static final long ACCESS_EXPIRATION_MINIMUM_SECONDS = 5 * 60 + 20;        /* 5 min and 20 sec, in seconds */
    private static final long ACCESS_EXPIRATION_MAXIMUM_SECONDS = 24 * 60 * 60;        /* 1 day, in seconds */
    private static final long REFRESH_EXPIRATION_MINIMUM_SECONDS = 7 * 24 * 60 * 60 + 300;   /* 7 days and 5 minutes, in seconds */
    private static final long REFRESH_EXPIRATION_MAXIMUM_SECONDS = 365 * 24 * 60 * 60; /* 365 days, in seconds */

    private static final long REQUEST_TIMEOUT = 20_000;                 /* 20 sec, in millis */


    /**
     * Binds the token key into the context, then starts the thread. A manager made here always
     * uses tag INTERNAL and an empty route.
     */
    public static void init(ContextDescriptor cd) {
        cd.bind(OAuthTokens.KEY);
        OAuthTokenManager manager = new OAuthTokenManager(cd, "INTERNAL", Collections.emptyList());
        new Thread(manager::run, "TokenManager").start();
    }

    OAuthTokenManager(ContextDescriptor cd, String tag, List<InetAddress> route) {
        this.cd = cd;
        this.tag = tag;
        this.route = route;

        // Reloads tokens whenever the context's session attributes property changes.
        cd.addAndFireListener(SessionAttributesHolder.SESSION_ATTRIBUTES, k -> sessionAttributesUpdated());
    }

    private void renewToken(BeanMethod method) {
        // The counter is bumped when the request is queued, on the loop thread under lock, so it
        // rises even if no reply ever comes.
        Object[] params = new Object[] { tag, refreshToken, route };
        numReqsWithoutSuccessfulResponse++;
        // The request is built and sent on the Swing event thread; a missing connection surfaces
        // as IllegalStateException and is only logged.
        SwingUtilities.invokeLater(() -> {
            try {
                log.debug("Requesting new OAuth token");
                new Request(this, cd, method, params, true)
                    .setListener(this::requestCompleted)
                    .send();
            } catch (IllegalStateException e) {
                log.error("No connection when requesting token", e);
            }
        });
    }

    private void sessionAttributesUpdated() {
        long time = TradingTime.getMillis();
        Map<String, String> sessionAttributes = SessionAttributesHolder.SESSION_ATTRIBUTES.getValue(cd);
        // Null or empty attributes are ignored, leaving the current tokens and waking nothing.
        if (sessionAttributes != null && !sessionAttributes.isEmpty()) {
            synchronized (lock) {
                refreshToken = sessionAttributes.get("REFRESH_TOKEN");
                accessToken = sessionAttributes.get("ACCESS_TOKEN");
                // ACCESS_EXPIRATION and REFRESH_EXPIRATION must be present as decimal seconds, or
                // Long.valueOf throws.
                accessExpiration = convertToEpochTime(Long.valueOf(sessionAttributes.get("ACCESS_EXPIRATION")), time);
                refreshExpiration = convertToEpochTime(Long.valueOf(sessionAttributes.get("REFRESH_EXPIRATION")), time);

                OAuthTokens tokens = new OAuthTokens(refreshToken, refreshExpiration, accessToken, accessExpiration);
                OAuthTokens.KEY.setValue(cd, tokens);

                String accessVariationPercentString = sessionAttributes.get("ACCESS_VARIATION_PERCENT");
                if (accessVariationPercentString != null) {
                    accessVariationPercent = Double.valueOf(accessVariationPercentString);
                }

                if (log.debugEnabled()) {
                    log.debug("Session attributes received with expirations access=" + sessionAttributes.get("ACCESS_EXPIRATION") +
                        " refresh=" + sessionAttributes.get("REFRESH_EXPIRATION"));
                }

                // Wakes the loop so it recomputes its wait from the new expirations.
                lock.notifyAll();
            }
        }
    }

    private void requestCompleted(Request request) {
        long time = TradingTime.getMillis();
        synchronized (lock) {
            // An error reply leaves all tokens and the failure counter untouched but still wakes
            // the loop.
            if (request.checkError()) {
                log.debug("Error when renewing token: ", request.getError());
                lock.notifyAll();
                return;
            }

            OAuthAuthenticationDetail detail = (OAuthAuthenticationDetail) request.getResult();

            long accessExpirationInSeconds = detail.getAccessExpiration();
            long refreshExpirationInSeconds = detail.getRefreshExpiration();

            if (log.debugEnabled()) {
                log.debug("Tokens received with expirations: " +
                    "access=" + accessExpirationInSeconds + " refresh=" + refreshExpirationInSeconds);
            }

            // A null token, or one equal to the current value, is skipped without resetting the
            // counter; the access and refresh parts are judged independently.
            if (detail.getAccessToken() != null && !Objects.equals(accessToken, detail.getAccessToken())) {
                if (accessExpirationIsValid(accessExpirationInSeconds)) {
                    numReqsWithoutSuccessfulResponse = 0;
                    accessToken = detail.getAccessToken();
                    accessExpiration = convertToEpochTime(accessExpirationInSeconds, time);
                } else {
                    log.debug("Access token is present, but expiration is invalid!");
                }
            }

            if (detail.getRefreshToken() != null && !Objects.equals(refreshToken, detail.getRefreshToken())) {
                if (refreshExpirationIsValid(refreshExpirationInSeconds)) {
                    numReqsWithoutSuccessfulResponse = 0;
                    refreshToken = detail.getRefreshToken();
                    refreshExpiration = convertToEpochTime(refreshExpirationInSeconds, time);
                } else {
                    log.debug("Refresh token is present, but expiration is invalid!");
                }
            }

            OAuthTokens tokens =
                new OAuthTokens(refreshToken, refreshExpiration, accessToken, accessExpiration);
            // Published on the event thread, unlike sessionAttributesUpdated, which sets the key
            // on whatever thread fired the listener.
            SwingUtilities.invokeLater(() -> OAuthTokens.KEY.setValue(cd, tokens));
            lock.notifyAll();
        }
    }

    private static boolean accessExpirationIsValid(long expirationInSeconds) {
        // For example, 320 seconds is rejected and 321 accepted; 86,400 is rejected.
        return expirationInSeconds > ACCESS_EXPIRATION_MINIMUM_SECONDS &&
               expirationInSeconds < ACCESS_EXPIRATION_MAXIMUM_SECONDS;
    }

    private static boolean refreshExpirationIsValid(long expirationInSeconds) {
        return expirationInSeconds > REFRESH_EXPIRATION_MINIMUM_SECONDS &&
               expirationInSeconds < REFRESH_EXPIRATION_MAXIMUM_SECONDS;
    }

    /**
     *  Converts, according to contract in {@link OAuthAuthenticationDetail}
     *  "expiration is in seconds from the current time", expressed in milliseconds
     *  into corresponding epoch time.
     */
    private static long convertToEpochTime(long secToExpiration, long baseEpochTime) {
        // For example, 300 seconds from a base of 1,000,000 ms gives 1,300,000 ms.
        return secToExpiration * 1000 + baseEpochTime;
    }

    private void run() {
        try {
            // The loop runs while holding the lock; each wait releases it, so the listener and
            // reply handlers can get in. An interrupt ends the thread quietly, and other
            // throwables are logged and rethrown.
            synchronized (lock) {
                tokenUpdateLoop();
            }
        } catch (InterruptedException e) {
            log.error("TokenManager thread interrupted", e);
        } catch (Throwable e) {
            log.error("Unexpected Exception", e);
            throw e;
        }
    }

    @GuardedBy("lock")
    private void tokenUpdateLoop() throws InterruptedException {
        while (true) {
            long time = TradingTime.getMillis();
            // Branches are checked in order: refresh expired or never set, refresh within 7 days,
            // access comfortably valid, else access within 20 seconds.
            if (refreshExpiration < time) {
                log.info("Refresh token expired or not yet set");
                numReqsWithoutSuccessfulResponse = 0;
                lock.wait();
            } else if (refreshExpiration - time <= REFRESH_EXPIRATION_THRESHOLD) {
                // Waits at most the request timeout; a reply's notifyAll wakes it sooner.
                renewToken(UserManagementDescriptor.RENEW_REFRESH_TOKEN);
                lock.wait(REQUEST_TIMEOUT);
            } else if (accessExpiration - time > ACCESS_EXPIRATION_THRESHOLD) {
                // Example: with accessVariationPercent 0.5 and 620,000 ms left, 600,000 ms is
                // scaled by a coefficient in [0.5, 1.0), say 0.75, giving 450,000.
                // accessExpiration then becomes time plus 450,000, so on waking the next pass
                // takes the validate branch.
                double random50To100Percent = getRandCoef(1.0 - accessVariationPercent, 1.0);
                long accessWakeup = (long) ((accessExpiration - ACCESS_EXPIRATION_THRESHOLD - time) *
                    random50To100Percent);
                long refreshWakeup = refreshExpiration - REFRESH_EXPIRATION_THRESHOLD - time;

                // reset accessExpiration so that VALIDATE_TOKEN_CREDENTIALS request is resent if it fails
                accessExpiration = convertToEpochTime(accessWakeup / 1000, time);

                log.info("Access timeout: " + accessWakeup +
                    ", Refresh timeout: " + refreshWakeup +
                    ", accessExpiration: " + accessExpiration);

                long waitTimeout = Math.min(accessWakeup, refreshWakeup);
                // Math.max keeps the timeout at least 1, since wait(0) would block until notified;
                // a positive accessWakeup scaled and truncated can reach 0.
                lock.wait(Math.max(1, waitTimeout));
                continue;  // Force to recheck wakeup conditions, because we don't trust wake-up time
            } else {
                // Access is within its margin, so the server is asked to validate the current
                // credentials.
                renewToken(UserManagementDescriptor.VALIDATE_TOKEN_CREDENTIALS);
                lock.wait(REQUEST_TIMEOUT);
            }

            // After three requests without an accepted token, waits 300,000 ms scaled by [1-p,
            // 1+p]; with p 0.5 that is 150,000 to 450,000 ms.
            if (numReqsWithoutSuccessfulResponse >= FAILURE_THRESHOLD) {
                double random50To150Percent =
                    getRandCoef(1.0 - accessVariationPercent, 1.0 + accessVariationPercent);
                lock.wait((long)(FAILURE_DELAY * random50To150Percent));
            }
        }
    }

    private static double getRandCoef(double lowerBound, double upperBound) {
        // Returns a uniform value in [lowerBound, upperBound); equal bounds return exactly that
        // bound.
        return lowerBound + (upperBound - lowerBound) * new SecureRandom().nextDouble();
    }
}
