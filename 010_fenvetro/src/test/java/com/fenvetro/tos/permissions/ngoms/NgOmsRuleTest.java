/*
 * Tests that a rule built from a permission name and an access string gives that access only to
 * the permission it names, and none to any other.
 */
package com.fenvetro.tos.permissions.ngoms;

import com.fenvetro.security.auth.permissions.Access;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NgOmsRuleTest {
    @Test
    void ruleGivesItsAccessToItsOwnPermissionOnly() {
        NgOmsRule rule = new NgOmsRule("tos.ngoms.PLACE_ORDER", "ALLOW");

        assertEquals(Access.ALLOW, rule.check(new NgOmsPermission("PLACE_ORDER")));
        assertEquals(Access.NONE, rule.check(new NgOmsPermission("CANCEL_ORDER")));
    }
}
