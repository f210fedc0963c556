package com.fenvetro.tos.ui.net.auth;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.auth.oauth.model.OAuthAuthenticationDetail;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.SchwUserManagementDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.util.TradingTime;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;

import javax.swing.SwingUtilities;

import net.jcip.annotations.GuardedBy;

/**
 * Schw authentication requires us to manually request new access tokens from schw. This class manages that process in
 * a single thread
 * <p>
 * Refresh and Access Tokens and their expiration times are taken from
 * {@link SessionAttributesHolder#SESSION_ATTRIBUTES}. The access token is then renewed with the refresh token shortly
 * before it expires, with a random delay added to the wake-up time.
 */
public class SchwOAuthTokenManager {

    /**
     * Every field below is read by the loop thread and written by listener callbacks, so except
     * for the volatile tokens they are only touched while holding lock.
     */
    private static final Logging log = Logging.getLogging(SchwOAuthTokenManager.class);

    // renew the access token this many ms before it expires
    private static final long ACCESS_EXPIRATION_THRESHOLD = 20_000L;

    // this is the delay to wait until requesting new tokens when the failure threshold is exceeded
    private static final long FAILURE_DELAY = 5 * 60_000L;

    // this is how many times to request new tokens before trying again after FAILURE_DELAY
    private static final long FAILURE_THRESHOLD = 3;

    // check that access token doesn't expire too soon or too far (in seconds)
    private static final long ACCESS_EXPIRATION_MINIMUM_SECONDS = 320; // ACCESS_EXPIRATION_THRESHOLD + 300s
    private static final long ACCESS_EXPIRATION_MAXIMUM_SECONDS = 86_400; // 24 hours

    // time to wait for the "Request" to complete before firing another
    private static final long REQUEST_TIMEOUT = 10_000L;

    // the only scope we need for now
    private static final String ANALYTICSAPI_SCOPE = "analyticsapi";

    // reference to context descriptor
    private final ContextDescriptor cd;

    // lock object
    private final Object lock = new Object();

    // Member variables
    private volatile String analyticsAccessToken;
    private volatile String refreshToken;
    private long refreshExpiration;
    private long analyticsAccessTokenExpirationTime;
    private long analyticsAccessTokenExpirationInSec;

    // counts the number of requests that weren't successful, to handle error backoff
    private int numReqsWithoutSuccessfulResponse;

    private long schwAnalyticsAccessTokenVariation;

    /**
     * Binds our context descriptor to the OAuthTokens key and starts the token manager thread
     *
     * @param cd Our main-app Context Descriptor
     */
    public static void init(ContextDescriptor cd) {
        // bind the context descriptor to the Tokens key
        cd.bind(OAuthTokens.KEY);

        SchwOAuthTokenManager schwManager = new SchwOAuthTokenManager(cd);
        new Thread(schwManager::run, "SchwTokenManager").start();
    }

    /**
     * Monitors changes to {@link SessionAttributesHolder#SESSION_ATTRIBUTES} to update the current expiration times
     * and tokens.
     *
     * @param cd ContextDescriptor of main-app
     */
    SchwOAuthTokenManager(ContextDescriptor cd) {
        this.cd = cd;

        // Registered before the loop thread starts, so attributes fired here are in place before
        // the loop's first check.
        cd.addAndFireListener(SessionAttributesHolder.SESSION_ATTRIBUTES, k -> this.sessionAttributesUpdated());
    }

    /**
     * Requests an access token from the Schw OAuth server
     *
     * @param method BeanMethod descriptor from SCHW_GET_EAT_FROM_REFRESH_TOKEN
     */
    private void renewToken(BeanMethod method) {
        // params to schw server
        Object[] params = {refreshToken, ANALYTICSAPI_SCOPE};

        // increment our internal request times
        numReqsWithoutSuccessfulResponse++;

        // send the request on the GUI thread
        SwingUtilities.invokeLater(() -> {
            // Runs later on the GUI thread, once the loop has released the lock by waiting.
            try {
                // request an access token using "old" refresh token
                log.info("Requesting new Access token of scope: " + ANALYTICSAPI_SCOPE);
                new Request(this, cd, method, params, true)
                        .setListener(this::requestCompleted)
                        .send();
            } catch (IllegalStateException e) {
                // The counter was already incremented, so a send without a connection still counts
                // toward the backoff.
                log.error("No connection when requesting token", e);
            }
        });
    }

    /**
     * Called when {@link SessionAttributesHolder#SESSION_ATTRIBUTES} is fired. This can set a lot of Member variables,
     * so they must be set within {@link #lock} for thread-safety
     */
    private void sessionAttributesUpdated() {
        // initial time and local variables
        long time = TradingTime.getMillis();
        Map<String, String> sessionAttributes = SessionAttributesHolder.SESSION_ATTRIBUTES.getValue(cd);

        // make sure it received Map with stuff in it
        if (sessionAttributes != null && !sessionAttributes.isEmpty()) {
            synchronized (lock) { // in synchronized block since we are making assignments to member variables
                // set up the new Refresh/Access tokens
                refreshToken = sessionAttributes.get("REFRESH_TOKEN");
                analyticsAccessToken = sessionAttributes.get("ANALYTICSAPI_ACCESS_TOKEN");

                // Tokens are replaced even without this key, but expirations and the published
                // OAuthTokens only change when it is present.
                if (sessionAttributes.get("ANALYTICSAPI_ACCESS_EXPIRATION") != null) {
                    // Local field tracks time in seconds
                    analyticsAccessTokenExpirationInSec = Long.parseLong(sessionAttributes.get(
                            "ANALYTICSAPI_ACCESS_EXPIRATION"));
                    // Convert and set analytics token epoch expiration time field
                    analyticsAccessTokenExpirationTime = convertToEpochTime(analyticsAccessTokenExpirationInSec, time);

                    // REFRESH_EXPIRATION must be present and decimal whenever the access
                    // expiration is. Long.parseLong throws NumberFormatException otherwise.
                    refreshExpiration = convertToEpochTime(Long.parseLong(
                            sessionAttributes.get("REFRESH_EXPIRATION")), time);

                    OAuthTokens tokens = new OAuthTokens(refreshToken, refreshExpiration, analyticsAccessToken, analyticsAccessTokenExpirationInSec);
                    // "cd" is bound to this key in init()
                    OAuthTokens.KEY.setValue(cd, tokens);

                    String accessTokenVariationString = sessionAttributes.get(
                            "ANALYTICSAPI_ACCESS_TOKEN_REFRESH_VARIATION");

                    if (accessTokenVariationString != null) {
                        schwAnalyticsAccessTokenVariation = Long.parseLong(accessTokenVariationString);
                    }

                    if (log.debugEnabled()) {
                        // log these expirations
                        log.debug("Schw Session attributes received with expirations -> Analytics Access Token=" +
                                sessionAttributes.get("ANALYTICSAPI_ACCESS_EXPIRATION") + " Refresh Token="
                                + sessionAttributes.get("REFRESH_EXPIRATION"));
                    }
                }
                // Wakes the loop even if no expiration changed, so it re-evaluates with the new
                // tokens.
                lock.notifyAll(); // notify potentially-monitoring threads that we have updated the tokens
            }
        }
    }

    // Updates the tokens when a renewal request completes and notifies waiting threads
    private void requestCompleted(Request request) {
        long time = TradingTime.getMillis();

        synchronized (lock) {
            // Notifies without touching the counter, so the loop's next pass either retries or
            // backs off.
            if (request.checkError()) { // check if error
                log.debug("Error when renewing schw access token: ", request.getError());
                lock.notifyAll();
                return; // there is nothing else to do but monitor again in the next loop
            }

            OAuthAuthenticationDetail detail = (OAuthAuthenticationDetail) request.getResult();
            long accessExpirationInSeconds = detail.getAccessExpiration();
            long refreshExpirationInSeconds = detail.getRefreshExpiration();
            if (log.debugEnabled()) {
                log.debug("Schw tokens refreshed with expirations: access=" + accessExpirationInSeconds +
                        " refresh=" + refreshExpirationInSeconds);
            }

            // validate access token expirations
            if (detail.getAccessToken() != null && !Objects.equals(analyticsAccessToken, detail.getAccessToken())) {
                if (accessExpirationIsValid(accessExpirationInSeconds)) {
                    numReqsWithoutSuccessfulResponse = 0; // reset error counter if success

                    analyticsAccessToken = detail.getAccessToken();
                    analyticsAccessTokenExpirationTime = convertToEpochTime(accessExpirationInSeconds, time);
                    refreshExpiration = convertToEpochTime(refreshExpirationInSeconds, time);

                    // publish the current tokens
                    OAuthTokens tokens = new OAuthTokens(refreshToken, refreshExpiration, analyticsAccessToken, accessExpirationInSeconds);
                    // Published on the GUI thread, unlike sessionAttributesUpdated, which sets the key on
                    // the calling thread.
                    SwingUtilities.invokeLater(() -> OAuthTokens.KEY.setValue(cd, tokens));
                } else {
                    log.debug("Access token is present, but expiration is invalid!");
                }
            }

            lock.notifyAll();
        }
    }

    /**
     * Checks if access token expiration is valid
     *
     * @param expirationInSeconds the expiration time from schw server
     * @return true if expiration is within threshold
     */
    private static boolean accessExpirationIsValid(long expirationInSeconds) {
        return expirationInSeconds > ACCESS_EXPIRATION_MINIMUM_SECONDS
                && expirationInSeconds <= ACCESS_EXPIRATION_MAXIMUM_SECONDS;
    }

    /**
     * Seconds-from-now to an epoch millisecond: 1800 s from base 1_000_000 gives 2_800_000.
     */
    private static long convertToEpochTime(long secToExpiration, long baseEpochTime) {
        // equivalent to secToExpiration * 1000 then add base time
        return secToExpiration * 1000 + baseEpochTime;
    }


    /**
     * On-going thread that keeps the token updating. All events also notify the lock to unblock the {@link #wait()}
     */
    private void run() {
        try {
            // The loop holds lock for the thread's whole life and gives it up only inside wait(),
            // which is how callbacks get in.
            synchronized (lock) {
                schwTokenUpdateLoop();
            }
        } catch (InterruptedException e) {
            log.error("SchwTokenManager thread interrupted", e);
        } catch (Throwable e) {
            log.error("Unexpected Exception", e);
            // Rethrowing ends the thread. An interrupt also ends it, but only logged.
            throw e;
        }
    }

    /**
     * Scheduling loop for requesting token refresh. The lock is held by the loop, and each iteration waits on it until
     * the calculated token refresh time wake-up or until the lock is notified on a token update event.
     * <p>
     * Main loop responsibilities:
     * <li>Wait until closest event occurs in order to determine which tokens are about to expire and which call to make
     * <li>Continue current scheduling when valid refresh token is available
     * <li>Wait on lock and receive notification when valid refresh token was obtained
     *
     * @throws InterruptedException when lock.wait() called on a thread which is interrupted
     */
    @GuardedBy("lock")
    private void schwTokenUpdateLoop() throws InterruptedException {
        while (true) {
            long time = TradingTime.getMillis(); // current time for this iteration

            // Refresh Expiration is updated after successful requests and on session attributes updates
            if (refreshExpiration < time) {
                log.info("Refresh Token expired or not yet set");
                // A fresh refresh token starts with no failures counted.
                numReqsWithoutSuccessfulResponse = 0;
                // No timeout: only sessionAttributesUpdated or requestCompleted can wake this.
                lock.wait(); // this will relinquish the lock until the lock is notified
            } else {
                // we now know the refresh time is valid, now check if the access is not going to expire soon
                if (analyticsAccessTokenExpirationTime - time > ACCESS_EXPIRATION_THRESHOLD) {
                    // add a random jitter, bounded by the variation from schw, to the wake-up time
                    double randUniqueVal = getRandomUniqueVal(
                            analyticsAccessTokenExpirationInSec - schwAnalyticsAccessTokenVariation,
                            analyticsAccessTokenExpirationInSec);

                    // also subtract ACCESS_EXPIRATION_THRESHOLD from analyticsAccessTokenExpirationTime since we
                    // want to do the request ACCESS_EXPIRATION_THRESHOLD ms *before* the token actually expires
                    long accessWakeup = (long) (analyticsAccessTokenExpirationTime - ACCESS_EXPIRATION_THRESHOLD
                            - time + randUniqueVal);

                    // Set expiration time field to convert from now to epoch
                    analyticsAccessTokenExpirationTime = convertToEpochTime(accessWakeup / 1_000, time);

                    log.info("Schw Analytics Access Token timeout in: " + accessWakeup + " ms and expiration timestamp: " +
                            analyticsAccessTokenExpirationTime);
                    // wait(0) would block forever and a negative value throws, hence the floor of
                    // 1 ms.
                    lock.wait(Math.max(1, accessWakeup)); // NOTE: this may be less than the threshold
                    continue; // reloop now, skip the failure check
                } else {
                    renewToken(SchwUserManagementDescriptor.SCHW_GET_EAT_FROM_REFRESH_TOKEN); // we want to update a token NOW!
                    // requestCompleted notifies earlier; otherwise the next pass may send another
                    // request after 10 s.
                    lock.wait(REQUEST_TIMEOUT); // wait for request to complete until we can send another
                }
            }

            // failure condition so sleep it off a bit longer
            if (numReqsWithoutSuccessfulResponse >= FAILURE_THRESHOLD) {
                // add a random delay on top of FAILURE_DELAY
                double randUniqueVal = getRandomUniqueVal(
                        analyticsAccessTokenExpirationInSec - schwAnalyticsAccessTokenVariation,
                        analyticsAccessTokenExpirationInSec + schwAnalyticsAccessTokenVariation);

                // At least FAILURE_DELAY (300_000 ms), plus jitter in [0, 2 × variation). A notify
                // can end it sooner.
                lock.wait((long) (FAILURE_DELAY + randUniqueVal));
            }

        }
    }

    /**
     * Returns a random double value scaled by the distance between two long input bounds
     * @param lowerBound Lowest value expected
     * @param upperBound Highest value expected
     * @return Random value between zero and the difference of the bounds
     */
    private static double getRandomUniqueVal(long lowerBound, long upperBound) {
        // The result lies in [0, upperBound − lowerBound). With equal bounds, such as a variation
        // of 0, it is always 0.
        return (upperBound - lowerBound) * new SecureRandom().nextDouble();
    }
}
