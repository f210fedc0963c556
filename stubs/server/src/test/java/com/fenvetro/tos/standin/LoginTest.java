package com.fenvetro.tos.standin;

import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.invoker.beans.UserAccountManagementDescriptor;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.account.QuotePermission;
import com.fenvetro.tos.permissions.account.QuoteSource;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A login with the data file's password gets a session whose passport holds the user's
 * permissions; a wrong password is refused.
 */
class LoginTest {
    @Test
    void loginGetsPassportWithTheUsersPermissionsAndWrongPasswordIsRefused() throws Exception {
        try (StandInConnection c = new StandInConnection()) {
            assertThrows(InvalidCredentialsException.class, () -> c.login("trader", "wrong"));

            c.login("trader", "trader1");
            UserPassport trader = c.call(UserAccountManagementDescriptor.GET_USER_PASSPORT, UserPassport.class,
                UserKey.createCurrent("trader"));
            assertTrue(trader.isAllowed(FeaturePermission.SHOW_HOMESCREEN_TAB));
            assertTrue(trader.isAllowed(QuotePermission.get(QuoteSource.NYSE)));

            c.login("viewer", "viewer1");
            UserPassport viewer = c.call(UserAccountManagementDescriptor.GET_USER_PASSPORT, UserPassport.class,
                UserKey.createCurrent("viewer"));
            assertFalse(viewer.isAllowed(FeaturePermission.SHOW_HOMESCREEN_TAB));
        }
    }
}
