/*
 * Checks chat permissions through AccessRuleSet.check. The default rule of the room with ordinal
 * 10 allows TYPE there but gives NONE for SPEAK and for any access to room 11. A DENY rule for a
 * room outweighs a CONTROL rule for it, so VIEW there is denied.
 */
package com.fenvetro.tos.permissions.chat;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRuleSet;
import com.fenvetro.tos.enums.ChatRoom;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ChatRuleTest {
    @Test
    void roomDefaultRuleAllowsUpToItsLevelOnly() {
        AccessRuleSet rules = new AccessRuleSet(List.of(ChatRoom.findByOrdinal(10).getDefaultAccessRule()));

        assertEquals(Access.ALLOW, rules.check(ChatPermission.get(10, ChatAccess.TYPE)));
        assertEquals(Access.NONE, rules.check(ChatPermission.get(10, ChatAccess.SPEAK)));
        assertEquals(Access.NONE, rules.check(ChatPermission.get(11, ChatAccess.VIEW)));
    }

    @Test
    void denyingRuleRefusesWhatAnotherRuleAllows() {
        AccessRuleSet rules = new AccessRuleSet(List.of(new ChatRule(10, ChatAccess.CONTROL), new ChatRule(10, ChatAccess.DENY)));

        assertEquals(Access.DENY, rules.check(ChatPermission.get(10, ChatAccess.VIEW)));
    }
}
