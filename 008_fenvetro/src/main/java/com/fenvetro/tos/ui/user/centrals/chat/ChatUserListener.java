package com.fenvetro.tos.ui.user.centrals.chat;

import java.util.Collection;

/**
 * Called with the ids of users that changed.
 */
public interface ChatUserListener {
    void chatUserChanged(Collection<Integer> userIds);
}
