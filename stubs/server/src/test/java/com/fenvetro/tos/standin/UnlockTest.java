package com.fenvetro.tos.standin;

import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The locked client unlocks with the password of the session's user only.
 */
class UnlockTest {
    @Test
    void unlockTakesTheSessionUsersPasswordOnly() throws Exception {
        try (StandInConnection c = new StandInConnection()) {
            c.login("trader", "trader1");

            assertFalse(c.call(UserManagementDescriptor.UNLOCK_USER_GUI, Boolean.class, new MaskedString("viewer1")));
            assertTrue(c.call(UserManagementDescriptor.UNLOCK_USER_GUI, Boolean.class, new MaskedString("trader1")));
        }
    }
}
