/*
 * Runs a full login over the context's connection by wrapping an AuthStrategy that knows one
 * credential mechanism. The strategy sends the first request; a PollingException from it switches
 * to second-factor polling through TwoFactorPollingController. The resulting token is checked for
 * migration-status attributes, installed on the invoker, verified against the login, and published
 * to the session, server-info and attribute holders before connection.authenticateQD() runs. Each
 * step's outcome and timing is reported to a LoginResultsListener. bind must be called first,
 * because every connection lookup goes through the stored ContextDescriptor.
 */
package com.fenvetro.tos.ui.net.auth;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIException;
import com.fenvetro.rmi.RMIRequest;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.security.auth.data.AuthSession;
import com.fenvetro.tos.auth.twofactor.ApprovalDeniedException;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.enums.SchwabAccountMigrationStatus;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
import com.fenvetro.tos.ui.net.UserSessionHolder;
import com.fenvetro.tos.ui.net.auth.schwabmigration.AllAccountsMigratedToSchwabException;
import com.fenvetro.tos.ui.net.auth.schwabmigration.SchwabLoginRequiredException;
import com.fenvetro.tos.ui.net.auth.schwabmigration.SchwabMigrationException;
import com.fenvetro.tos.util.BaseValidationUtils;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class DefaultLoginController implements LoginController {

    private final Logging log = Logging.getLogging(getClass());

    private final AuthStrategy delegate;

    /**
     * Set only by bind. getConnection resolves the connection from it, so authenticate and
     * loginCanceled need a prior bind.
     */
    private volatile ContextDescriptor cd;
    private volatile LoginResultsListener loginResultsListener = LoginResultsListener.DEFAULT;

    /**
     * Reset at the start of each authenticateSession and set by loginCanceled. The polling
     * controller reads it through wasLoginCancelled, possibly from another thread, hence volatile.
     */
    private volatile boolean loginCancelled;
    /**
     * Wall-clock start of the latest auth request, written by sendAuthRequestAndPoll. Elapsed
     * times sent to the listener are measured from it.
     */
    private long authStartTime;

    public long getAuthStartTime() {
        return authStartTime;
    }

    public DefaultLoginController(AuthStrategy delegate) {
        this.delegate = delegate;
    }

    @Override
    public void bind(ContextDescriptor cd) {
        // The field is stored before the delegate and the interface default are bound, so anything
        // they trigger can already look up the connection.
        this.cd = cd;
        delegate.bind(cd);
        LoginController.super.bind(cd);
    }

    public void setAnalyticReporter(LoginResultsListener loginResultsListener) {
        // A null listener is replaced by DEFAULT, so the notify calls below never need a null
        // check.
        this.loginResultsListener = loginResultsListener != null ? loginResultsListener : LoginResultsListener.DEFAULT;
    }

    public void authenticate() throws ConnectionException, SchwabMigrationException {
        // Delegates with a null client id, which is passed unchanged to the strategy's
        // two-argument sendAuthRequest.
        authenticate(null);
    }

    @Override
    public void authenticate(String clientId) throws ConnectionException, SchwabMigrationException {
        Connection connection = getConnection();
        TOSSessionToken sessionId = authenticateSession(connection, clientId);
        // Runs only after authenticateSession has installed the token and published the session; a
        // failure there skips this step.
        connection.authenticateQD();
        log.info("Successfully authenticated " +
            BaseValidationUtils.mask(delegate.getLoginName()) +
            "@" +
            connection.getAddress() +
            " : " +
            AuthSession.secure(sessionId.getSessionId()));
    }

    private TOSSessionToken authenticateSession(Connection connection, String clientId)
        throws ConnectionException, SchwabMigrationException
    {
        // Cleared per attempt, so a cancel from an earlier login does not stop the new polling
        // run.
        loginCancelled = false;
        try {
            // this gets and polls for the token
            TOSSessionToken tosToken = sendAuthRequestAndPoll(connection, clientId);
            Map<String, String> attributes = tosToken.getSessionAttributes();
            log.debug("authenticateSession: tosToken.sessionAttributes.size=" + attributes.size());

            // Both migration checks run before the token is set on the invoker, so a token
            // carrying either status is never installed or published. POINT_TO_SCHW_TOS is tested
            // first and wins if both could match.
            if (isSchwabLoginRequired(tosToken))
                throw new SchwabLoginRequiredException();
            if (isAllAccountsMigratedToSchwab(tosToken)) {
                String accessToken = getSessionAttribute(tosToken, "ACCESS_TOKEN");
                throw new AllAccountsMigratedToSchwabException(accessToken);
            }

            connection.getInvoker().setSessionToken(tosToken);

            delegate.checkCurrentUser(connection);

            notifySessionEstablishment(tosToken);

            return tosToken;

        } catch(ApprovalDeniedException | InvalidCredentialsException e) {
            //If user is unable to login or forcibly closes polling application, or polling request result in InvalidCredentialsException
            connection.close();
            throw e;
        } catch (RMIException e) {
            // Every RMI failure closes the connection. An InvalidCredentialsException carried as
            // the cause is unwrapped so callers see it directly; anything else is wrapped in
            // ConnectionException.
            connection.close();
            if (e.getCause() instanceof InvalidCredentialsException)
                throw (InvalidCredentialsException) e.getCause();
            else throw new ConnectionException(e);
        }
    }

    private static boolean isAllAccountsMigratedToSchwab(TOSSessionToken tosToken) {
        // A missing attribute yields null, and equals(null) is false, so the absence of the status
        // means no migration.
        String attributeValue = getSessionAttribute(tosToken, "SCHWAB_ACCOUNT_MIGRATION_STATUS");
        return SchwabAccountMigrationStatus.FORCE_CREDENTIAL_MIGRATION.name().equals(attributeValue);
    }

    private boolean isSchwabLoginRequired(TOSSessionToken tosToken) {
        String attributeValue = getSessionAttribute(tosToken, "SCHWAB_ACCOUNT_MIGRATION_STATUS");
        log.info("isSchwabLoginRequired: schwabAccountMigrationStatus=" + attributeValue);
        return SchwabAccountMigrationStatus.POINT_TO_SCHW_TOS.name().equals(attributeValue);
    }

    /**
     * Returns null when the key is absent. It assumes getSessionAttributes itself is non-null, as
     * authenticateSession already called size() on it.
     */
    @Nullable
    private static String getSessionAttribute(TOSSessionToken tosToken, String propertyKey) {
        Map<String, String> sessionAttributes = tosToken.getSessionAttributes();
        return sessionAttributes.get(propertyKey);
    }

    private void notifySessionEstablishment(TOSSessionToken sessionToken) {
        // Publishes the session id, server info and session attributes into the context.
        // OAuthTokenManager listens for SESSION_ATTRIBUTES to pick up its tokens.
        UserSessionHolder.notifySessionChanged(cd, sessionToken.getSessionId());
        ServerInfoHolder.notifyServerInfo(cd, sessionToken.getServerInfo());

        Map<String, String> sessionAttributes = sessionToken.getSessionAttributes();
        SessionAttributesHolder.notifySessionAttributes(cd, sessionAttributes);
    }

    private TOSSessionToken sendAuthRequestAndPoll(Connection connection, String clientId)
        throws RMIException, ConnectionException
    {
        try {
            // The time recorded as authenticationComplete covers only the first request; for
            // two-factor logins it stops before polling begins.
            authStartTime = System.currentTimeMillis();
            TOSSessionToken token = delegate.sendAuthRequest(connection, clientId);
            loginResultsListener.notifyLoginResult(true);
            loginResultsListener.notifyTwoFactorEnabled(false);
            loginResultsListener.notifyTimeTaken("authenticationComplete", cd, System.currentTimeMillis() - authStartTime );
            return token;
        } catch (RMIException | ConnectionException | InvalidCredentialsException e) {
            // Any direct failure of the first request counts as a failed login and is rethrown
            // unchanged for authenticateSession to map.
            loginResultsListener.notifyLoginResult(false);
            throw e;
        } catch (PollingException pollInfo) {
            // PollingException means the first step succeeded but a second factor is required, so
            // login is reported as successful with two-factor enabled, then polling starts with
            // the exception's data.
            loginResultsListener.notifyLoginResult(true);
            loginResultsListener.notifyTwoFactorEnabled(true);
            loginResultsListener.notifyTimeTaken("authenticationComplete", cd, System.currentTimeMillis() - authStartTime );
            String login = delegate.getLoginName();
            TwoFactorPollingController oAuthHelper = new TwoFactorPollingController(
                login, this::wasLoginCancelled, loginResultsListener, cd);
            // Marks the connection as awaiting approval while the second factor is pending.
            connection.reportStatusChange(ConnectionStatus.APPROVING);
            try {
                TOSSessionToken token = oAuthHelper.doSecondFactorPolling(login, pollInfo, connection.getAdditionalAttributes(), connection.getInvoker());
                loginResultsListener.notifyTwoFactorResult(true);
                return token;
            } catch (RMIException | ConnectionException | InvalidCredentialsException | ApprovalDeniedException e ) {
                // A polling failure is reported as a failed two-factor result, while the earlier
                // login result stays true.
                loginResultsListener.notifyTwoFactorResult(false);
                throw e;
            }
        }
    }

    /**
     * Passed as a method reference so the polling controller sees the current flag value on each
     * check, not a copy.
     */
    private boolean wasLoginCancelled() {
        return loginCancelled;
    }

    private Connection getConnection() {
        return Connection.lookup(this.cd);
    }

    public void loginCanceled() {
        // The flag is set before the server call, so polling can stop even if sending the cancel
        // report fails.
        this.loginCancelled = true;
        loginResultsListener.notifyLoginCancelled();
        Connection connection = getConnection();
        Object[] params = { delegate.getLoginName() };
        RMIRequest<Object[]> request =
            connection.getInvoker().createRequest(UserManagementDescriptor.REPORT_TWO_FACTOR_REQUEST_CANCELED, params);
        request.send();
    }

    public void setCredentials(Object credentials) {
        delegate.setCredentials(credentials);
    }

    @Override
    public String getLoginName() {
        return delegate.getLoginName();
    }

    public void notifyLoginActivityTime(String operationName, ContextDescriptor cd, long loginRenderTime) {
        // Only forwards to the listener; the context is passed explicitly rather than taken from
        // the bound one.
        loginResultsListener.notifyTimeTaken(operationName, cd, loginRenderTime );
    }
}
