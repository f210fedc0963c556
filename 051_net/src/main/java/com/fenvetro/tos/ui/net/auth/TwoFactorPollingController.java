/*
 * Runs the second stage of a two-factor login. doPolling repeatedly asks the OAuth service about
 * the poll token until approval yields tokens, the server reports a poll error, the user cancels
 * or the poll timeout passes. Each of those outcomes reports its elapsed milliseconds to the
 * listener under its own label. doSecondFactorPolling then sends the new access token and the
 * poll's refresh token to the user-management authentication call over the invoker. It turns error
 * results into exceptions and stamps refresh-token session attributes onto the returned session
 * token.
 */
package com.fenvetro.tos.ui.net.auth;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIException;
import com.fenvetro.rmi.RMIRequest;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.auth.oauth.client.OAuthConnectionDelegate;
import com.fenvetro.tos.auth.oauth.client.OAuthConnectionImpl;
import com.fenvetro.tos.auth.oauth.client.OAuthServiceGateV1;
import com.fenvetro.tos.auth.oauth.interfaces.OAuthServiceGate;
import com.fenvetro.tos.auth.oauth.model.OAuthTokenResponse;
import com.fenvetro.tos.auth.twofactor.ApprovalDeniedException;
import com.fenvetro.tos.auth.twofactor.ApprovalTimeoutException;
import com.fenvetro.tos.auth.twofactor.LoginCancelledException;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.qdrmi.Invoker;

import java.rmi.RemoteException;
import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * TwoFactorPollingController takes poll info from 2-factor authentication and polls the OAuth service as
 * needed until valid OAuth tokens are returned or an error occurs. The returned access token is then passed
 * to {@link UserManagementDescriptor#AUTHENTICATE_TWO_FACTOR_WITH_VERSION}, where the actual
 * UserManagementService authentication occurs.
 */
public class TwoFactorPollingController {

    /** Controller Logger */
    private static final Logging log = Logging.getLogging(TwoFactorPollingController.class);

    /** Listener notified about the time taken by the authentication flow */
    private final LoginResultsListener loginResultsListener;

    /** Login name */
    private final String loginName;

    /** Function used to signal that 2-factor authentication was cancelled */
    private final Supplier<Boolean> twoFactorCanceled;

    /** Main application context descriptor */
    private final ContextDescriptor cd;

    /**
     * Constructs new polling controller
     *
     * @param loginName Login name
     * @param twoFactorCanceled Function used to signal that 2-factor authentication was cancelled
     * @param loginResultsListener Listener to notify about authentication flow results
     * @param cd Main app context descriptor
     */
    public TwoFactorPollingController(String loginName, Supplier<Boolean> twoFactorCanceled,
            LoginResultsListener loginResultsListener, ContextDescriptor cd)
    {
        this.loginName = loginName;
        this.twoFactorCanceled = twoFactorCanceled;
        this.loginResultsListener = loginResultsListener;
        this.cd = cd;
    }

    /**
     * Does the second stage of 2-factor authentication by asking the server to verify that the approvals were
     * approved via poll token.
     */
    TOSSessionToken doSecondFactorPolling(String login, PollingException pollInfo,
            Map<String, String> additionalAttributes, Invoker invoker) throws RMIException, ConnectionException {
        // Blocks the calling thread for the whole polling loop, which can last up to the poll
        // timeout plus one poll period.
        OAuthTokenResponse response = doPolling(pollInfo);

        // A response that carries an error but no poll error still ends the login, as an
        // InvalidCredentialsException with the server's message.
        if (response.hasError())
            throw new InvalidCredentialsException(response.getError());

        // Copies the caller's map so that adding the two tokens leaves the caller's attributes
        // unchanged.
        Map<String, String> attributesWithToken = new HashMap<>(additionalAttributes);

        attributesWithToken.put("access_token", response.getAccessToken());
        attributesWithToken.put("refresh_token", pollInfo.getRefreshToken());

        // The parameter order is login, version info, an empty list, then the read-only attribute
        // map.
        Object[] authenticateTwoFactorWithTokenParams = new Object[] {
            login,
            IniFile.getVersionInfo(),
            Collections.emptyList(),
            Collections.unmodifiableMap(attributesWithToken)
        };

        RMIRequest<Object[]> request = invoker.createRequest(
            UserManagementDescriptor.AUTHENTICATE_TWO_FACTOR_WITH_VERSION, authenticateTwoFactorWithTokenParams);

        request.send();

        // Waits for the reply; the bean's result is the first element of the returned array.
        Object authenticateTwoFactorWithTokenResult = ((Object[]) request.getBlocking())[0];

        if (authenticateTwoFactorWithTokenResult instanceof BeanInvoker.ErrorResult) {
            BeanInvoker.ErrorResult errorResult = (BeanInvoker.ErrorResult) authenticateTwoFactorWithTokenResult;

            Throwable cause = errorResult.getCause();

            // Unwraps a single level only, so a credentials error nested two transport layers deep
            // is reported as a ConnectionException.
            if (cause instanceof RMIException || cause instanceof RemoteException) {
                cause = cause.getCause();
            }

            // Bad credentials are rethrown as they are, so callers can tell them apart from
            // connection problems.
            if (cause instanceof InvalidCredentialsException) {
                throw (InvalidCredentialsException) cause;
            } else {
                throw new ConnectionException(cause);
            }
        }

        // Any non-error result is taken to be the session token; another type would fail here with
        // a ClassCastException.
        TOSSessionToken token = (TOSSessionToken) authenticateTwoFactorWithTokenResult;

        // Spoof these session attributes since we won't ever "refresh" access; instead, we refresh from a
        // "REFRESH_TOKEN". It is up to SchwOAuthTokenManager to do this
        token.setSessionAttribute("REFRESH_TOKEN", pollInfo.getRefreshToken());
        // The refresh expiration is copied exactly as the poll info gives it, and the token
        // manager later reads it back as a number.
        token.setSessionAttribute("REFRESH_EXPIRATION", Long.toString(pollInfo.getRefreshExpiration()));
        token.setSessionAttribute("IS_XMIT_AVAILABLE", Boolean.toString(true));
        token.setSessionAttribute("IS_XMIT_UP", Boolean.toString(true));

        return token;
    }

    public OAuthTokenResponse doPolling(PollingException pollInfo) throws ConnectionException {
        // Wall-clock start for every elapsed-time report sent to the listener below.
        long twoFactorStartTime = System.currentTimeMillis();
        // A fresh service gate is built for each polling run, bound to the login name and the base
        // URL supplied by the poll info.
        OAuthServiceGate serviceGate = new OAuthServiceGateV1(
            new OAuthConnectionDelegate(
                new OAuthConnectionImpl(
                    loginName
                )
            ),
            pollInfo.getOAuthBaseUrl()
        );
        // Looked up before polling starts so that denial and timeout exceptions can carry the
        // segment's support phone number and decoded signature.
        final UserSegment userSegment = UserSegment.findByIntId(pollInfo.getUserSegmentId());
        final String phoneNumber = userSegment.getSupportPhoneNumber();
        final byte[] signature = GlobalParameters.getDecodedSignature(pollInfo.getPhoneSignature());

        // Separate start instant used for the timeout test and the seconds in the completion log.
        Instant authStartTime = Instant.now();

        try {
            Duration pollTimeout = Duration.ofMillis(pollInfo.getPollTimeout());
            Duration pollPeriod = Duration.ofMillis(pollInfo.getPollPeriod());

            // Each pass runs its checks in order: poll error, cancellation, completion, timeout,
            // then sleep. So a completed response is returned even if the cancel flag was set, as
            // long as no poll error came first.
            while (true) {
                long invocationTime = System.currentTimeMillis();
                OAuthTokenResponse pollResponse;
                try {
                    pollResponse = serviceGate.pollCheck(pollInfo.getClientId(), pollInfo.getRefreshToken(), pollInfo.getPollToken());
                } finally {
                    log.info("Polling invocation took " + (System.currentTimeMillis() - invocationTime));
                }

                String pollError = pollResponse.getPollError();
                if (pollError != null) {
                    String message = "Polling failed because of " + pollError;
                    log.info(message);
                    loginResultsListener.notifyTimeTaken("twoFactorAuthenticationError", cd,
                        System.currentTimeMillis() -  twoFactorStartTime);
                    // Only these two exact error strings count as a denied approval; any other
                    // poll error becomes a connection failure.
                    if ("token expired".equals(pollError) || "token declined".equals(pollError))
                        throw new ApprovalDeniedException("2-factor approval request was denied because of " +
                            pollResponse.getPollError(), phoneNumber, signature);
                    else
                        throw new ConnectionException(message);
                }

                // Cancellation is checked only once per pass, after a poll returns, so it can take
                // up to one poll period plus one poll call to take effect.
                if (twoFactorCanceled.get()) {
                    loginResultsListener.notifyTimeTaken("twoFactorAuthenticationCancelled", cd,
                        System.currentTimeMillis() -  twoFactorStartTime);
                    throw new LoginCancelledException();
                }

                // A missing next step means approval is complete and the response holds the
                // tokens.
                if (pollResponse.getNextStep() == null) {

                    // getSeconds truncates, so a run of 4.9 seconds logs as 4.
                    long elapsedTime = Duration.between(authStartTime, Instant.now()).getSeconds();
                    log.info("Polling completed in " + elapsedTime + " seconds");

                    loginResultsListener.notifyTimeTaken("twoFactorAuthenticationComplete", cd,
                        System.currentTimeMillis() -  twoFactorStartTime);

                    return pollResponse;
                }

                // The timeout is reached once elapsed time is at least pollTimeout. With a timeout
                // of 60000 ms and a period of 5000 ms, about twelve polls happen before the
                // timeout exception.
                if (pollTimeout.compareTo(Duration.between(authStartTime, Instant.now())) <= 0) {
                    loginResultsListener.notifyTimeTaken("twoFactorAuthenticationTimeOut", cd,
                        System.currentTimeMillis() -  twoFactorStartTime);
                    throw new ApprovalTimeoutException("2-factor failed due to timeout since " + authStartTime,
                        phoneNumber, signature);
                }

                if (log.debugEnabled())
                    log.debug("Polling again in " + pollPeriod.toMillis() + " milliseconds");

                // If the thread is interrupted while sleeping, the InterruptedException falls
                // through to the general catch below and is wrapped as invalid credentials.
                Thread.sleep(pollPeriod.toMillis());
            }
        } catch (ConnectionException | ApprovalDeniedException | LoginCancelledException e) {
            // These types are rethrown unchanged; the listener was already notified at the point
            // where they were thrown.
            throw e;
        } catch (Exception e) {
            // Any other exception, including failures from the poll call itself, is reported as an
            // error and wrapped with the login name.
            loginResultsListener.notifyTimeTaken("twoFactorAuthenticationError", cd,
                System.currentTimeMillis() -  twoFactorStartTime);
            throw new InvalidCredentialsException("Error while polling for login " + loginName, e);
        }
    }

}
