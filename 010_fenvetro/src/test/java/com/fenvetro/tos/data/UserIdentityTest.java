/*
 * Tests the user key built from a user identity: it keeps the user id, and it qualifies the login
 * with the domain.
 */
package com.fenvetro.tos.data;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UserIdentityTest {
    @Test
    void userKeyQualifiesTheLoginWithItsDomainOnce() {
        UserKey key = new UserIdentity(3, "TDA", 42, "jsmith", null, null).getUserKey();
        assertEquals(42, key.getUserId());
        assertEquals("jsmith@TDA", key.getUserCode());

        // A login that already ends in its domain is not qualified a second time.
        assertEquals("jsmith@TDA", new UserIdentity(3, "TDA", 42, "jsmith@TDA", null, null).getUserKey().getUserCode());
    }
}
