/*
 * Enumerates account filters, each with a localized display name and a fixed key; accept tests an
 * account summary's status against the filter, and find maps a stored key back to its constant.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.localizer.LocalizerHook;

public enum AccountFilter {
    ALL(LocalizerHook.getString_u("commondesktop.enums.AccountFilter.All", "All"), "All"),
    NEW_ACTIVE(LocalizerHook.getString_u("commondesktop.enums.AccountFilter.NewAndActive", "New and Active"), "New and Active"),
    ACTIVE(LocalizerHook.getString_u("commondesktop.enums.AccountFilter.Active", "Active"), "Active");

    private final String key;
    private final String guiName;

    /**
     * Arguments come as display name then key, the reverse of the field order above.
     */
    AccountFilter(String guiName, String key) {
        this.key = key;
        this.guiName = guiName;
    }

    public boolean accept(AccountSummary as) {
        if (this == ALL)
            return true;

        if (this == NEW_ACTIVE)
            return as.getStatus() == AccountStatus.NEW || as.getStatus().isActive();

        if (this == ACTIVE)
            return as.getStatus().isActive();

        // Reached only if a constant has no branch above.
        throw new IllegalStateException();
    }

    public String getKey() {
        return key;
    }

    public String getGuiName() {
        return guiName;
    }

    /**
     * Matching is exact; an unknown or null key throws IllegalArgumentException.
     */
    public static AccountFilter find(String key) {
        for (AccountFilter filter : AccountFilter.values()) {
            if (filter.getKey().equals(key))
                return filter;
        }
        throw new IllegalArgumentException(key);
    }
}
