package com.fenvetro.tos.standin;

import com.fenvetro.tos.auth.twofactor.LoginCancelledException;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.auth.LoginResultsListener;
import com.fenvetro.tos.ui.net.auth.TwoFactorPollingController;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The login of a user marked twoFactor waits for the second factor; the client's polling
 * gets the approval and the session, or ends as cancelled when the user cancels the wait.
 */
class TwoFactorLoginTest {
    @Test
    void loginWaitsForTheSecondFactorThenPollingOpensTheSession() throws Exception {
        try (StandInConnection c = new StandInConnection()) {
            PollingException poll = assertThrows(PollingException.class, () -> c.login("secure", "secure1"));
            TwoFactorPollingController polling = new TwoFactorPollingController("secure", () -> false,
                new LoginResultsListener() {}, new ContextDescriptor());

            String accessToken = polling.doPolling(poll).getAccessToken();
            TOSSessionToken token = c.call(UserManagementDescriptor.AUTHENTICATE_TWO_FACTOR_WITH_VERSION,
                TOSSessionToken.class, "secure", IniFile.getVersionInfo(), Collections.emptyList(),
                Map.of("access_token", accessToken, "refresh_token", poll.getRefreshToken()));

            assertNotNull(c.server.getSessions().get(token.getSessionId()));
        }
    }

    /** A wait the user cancelled, as the login dialog's Cancel tells the server, is not denied. */
    @Test
    void cancelledWaitEndsAsCancelled() throws Exception {
        try (StandInConnection c = new StandInConnection()) {
            PollingException poll = assertThrows(PollingException.class, () -> c.login("secure", "secure1"));
            c.call(UserManagementDescriptor.REPORT_TWO_FACTOR_REQUEST_CANCELED, Object.class, "secure");
            TwoFactorPollingController polling = new TwoFactorPollingController("secure", () -> true,
                new LoginResultsListener() {}, new ContextDescriptor());

            assertThrows(LoginCancelledException.class, () -> polling.doPolling(poll));
        }
    }
}
