/*
 * Wraps a ChatRule so that anything it does not ALLOW, including NONE, becomes DENY. The context
 * comes from the wrapped rule, while the description and toString add a STRONG marker.
 */
package com.fenvetro.tos.permissions.chat;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRule;
import com.fenvetro.security.auth.permissions.Permission;

public class StrongChatRule implements AccessRule {
    private static final long serialVersionUID = 3734667275474574700L;

    private final ChatRule chatRule;

    public StrongChatRule(ChatRule chatRule) {
        this.chatRule = chatRule;
    }

    @Override
    public Access check(Permission permission) {
        // Both NONE and DENY from the wrapped rule come out as DENY; only ALLOW passes through.
        return chatRule.check(permission) == Access.ALLOW ? Access.ALLOW : Access.DENY;
    }

    @Override
    public String getContext() {
        return chatRule.getContext();
    }

    @Override
    public String getDescription() {
        return "STRONG " + chatRule.getDescription() +
                "\n\nThe STRONG rules not only allow specified access, but also explicitly deny any higher access";
    }

    @Override
    public String toString() {
        return chatRule.toString() + " (STRONG)";
    }
}
