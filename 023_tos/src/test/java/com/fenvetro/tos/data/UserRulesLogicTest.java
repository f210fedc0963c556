/*
 * Builds an effective rule set from a chat room rule and a feature rule, with every other rule
 * source empty, and checks which access each permission gets.
 */
package com.fenvetro.tos.data;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRule;
import com.fenvetro.security.auth.permissions.AccessRuleSet;
import com.fenvetro.security.auth.permissions.BasicRule;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.permissions.chat.ChatPermission;
import com.fenvetro.tos.permissions.chat.ChatRule;

import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UserRulesLogicTest {

    /**
     * A chat room's rule is strong: it denies the room's higher accesses, and nothing outside the
     * room.
     */
    @Test
    void aRoomsStrongRuleDeniesOnlyThatRoomsHigherAccess() {
        UserKey user = UserKey.create(1001, "trader");
        // Only the first list carries rules; the remaining arguments are empty lists, the EMPTY
        // constant and version 1 of the same user.
        AccessRuleSet rules = UserRulesLogic.buildEffectiveRuleSet(
            List.<AccessRule>of(new ChatRule(10, ChatAccess.TYPE), new BasicRule(FeaturePermission.CHAT_SEMINARS, Access.ALLOW)),
            Collections.emptyList(), user, Collections.emptyList(), UserRulesLogic.EMPTY, new UserVersion(user, 1));

        // The room's rule names TYPE, so TYPE itself is allowed in room 10.
        assertEquals(Access.ALLOW, rules.check(ChatPermission.get(10, ChatAccess.TYPE)));
        // SPEAK in the same room is denied, though no rule names it.
        assertEquals(Access.DENY, rules.check(ChatPermission.get(10, ChatAccess.SPEAK)));
        // The feature rule still decides its own permission.
        assertEquals(Access.ALLOW, rules.check(FeaturePermission.CHAT_SEMINARS));
    }
}
