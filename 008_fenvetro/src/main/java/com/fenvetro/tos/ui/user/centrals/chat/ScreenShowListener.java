/*
 * Callbacks a ScreenShowAgent forwards for its chat: live frames, cached frames requested for one
 * user, and service messages.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.tos.data.ScreenShowCachedFrames;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;

/**
 * Listener for {@link ScreenShowAgent}
 */
public interface ScreenShowListener {
    void frameReceived(ScreenShowFrame frame);

    void cachedFramesReceived(int userId, ScreenShowCachedFrames cachedFrames);

    void serviceMessageReceived(ScreenShowServiceMessage message);
}
