// Stand-in for the chart engine (com.fenvetro.toschart): the user and the accounts a chart shows
// data of.
package com.fenvetro.toschart.base;

import java.util.Collections;
import java.util.Set;

public final class UserInfo {
    /**
     * No user and no account.
     */
    public static final UserInfo VOID = new UserInfo(0, Collections.emptySet());

    private final int userId;
    private final Set<Integer> selectedAccountIds;

    public UserInfo(int userId, Set<Integer> selectedAccountIds) {
        this.userId = userId;
        this.selectedAccountIds = Collections.unmodifiableSet(selectedAccountIds);
    }

    public int getUserId() {
        return userId;
    }

    public Set<Integer> getSelectedAccountIds() {
        return selectedAccountIds;
    }
}
