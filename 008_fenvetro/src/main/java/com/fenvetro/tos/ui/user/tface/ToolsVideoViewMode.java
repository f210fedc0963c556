/*
 * Video channel choices for a tools view. Each pairs a localized label, returned by toString, with
 * the feature permission a user needs to watch that channel.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

public enum ToolsVideoViewMode {
    /**
     * ALL carries no permission and is handled before any permission check.
     */
    ALL(LocalizerHook.getString_u("clientbase.tface.ToolsVideoViewMode.AllChannels", "All channels"), null),
    CNBC(LocalizerHook.getString_u("clientbase.tface.ToolsVideoViewMode.Cnbc", "CNBC"), FeaturePermission.WATCH_CNBC_VIDEO),
    REUTERS(LocalizerHook.getString_u("clientbase.tface.ToolsVideoViewMode.Reuters", "Reuters"), FeaturePermission.WATCH_REUTERS_VIDEO);

    private final String label;
    private final FeaturePermission permission;

    ToolsVideoViewMode(String label, FeaturePermission permission) {
        this.label = label;
        this.permission = permission;
    }

    @Override
    public String toString() {
        return label;
    }

    boolean isAllowed(ContextDescriptor cd) {
        // ALL returns here, before the passport lookup, since it has no permission to check.
        if (ALL.equals(this))
            return true;

        UserPassport passport = UserPassportProperty.lookup(cd);
        // Only an explicit ALLOW result grants the channel; any other access result denies it.
        return Access.ALLOW.equals(passport.check(permission));
    }
}
