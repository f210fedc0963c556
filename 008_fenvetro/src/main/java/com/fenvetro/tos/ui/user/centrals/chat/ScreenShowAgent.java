package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.tos.data.ScreenShowCachedFrames;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

/**
 * This agent provides API for communication with {@link ScreenShowCentral}. It allows to subscribe
 * to screen show frames messages and provides API to publish frames.
 */

public class ScreenShowAgent extends BaseAgent<ScreenShowCentral> {
    private final ContextDescriptor cd;
    private final int chatId;
    private ScreenShowListener listener;

    public ScreenShowAgent(ContextDescriptor cd, int chatId) {
        super(cd, ScreenShowCentral.KEY);
        this.cd = cd;
        this.chatId = chatId;
    }

    /**
     * Sets specified listener to receive frames messages for this agent chat
     */
    public void setListener(ScreenShowListener listener) {
        this.listener = listener;
    }

    public int getChatId() {
        return chatId;
    }

    /**
     * Sends frame to the server
     */
    public void sendFrame(ScreenShowFrame frame) {
        // With no central attached, the frame is dropped without error.
        if (central != null)
            central.sendFrame(frame);
    }

    /**
     * Sends service message to the server
     */
    public void sendScreenShowServiceMessage(ScreenShowServiceMessage message) {
        if (central != null)
            central.sendScreenShowServiceMessage(message);
    }

    /**
     * Requests cached frames from server for the specified user.
     */
    public void requestCachedFrames(int userId) {
        // Cached frames are always requested for this agent's chat; only the user varies.
        if (central != null) {
            central.requestCachedFrames(chatId, userId);
        }
    }

    /**
     * Returns user nickname on the server
     */
    public String getUserNickname(int chatId, int userId) {
        // Returns an empty string when no central is attached; the nickname is looked up for the
        // given chat id, not this agent's own chat id.
        return central != null ? central.getUserNickname(cd, chatId, userId) : "";
    }

    /**
     * The central calls this only for agents whose chat id matches the frame's; with no listener
     * set, the event is dropped.
     */
    void fireFrameReceived(ScreenShowFrame frame) {
        if (listener != null)
            listener.frameReceived(frame);
    }

    void fireServiceMessageReceived(ScreenShowServiceMessage message) {
        if (listener != null)
            listener.serviceMessageReceived(message);
    }

    void fireCachedFramesReceived(int userId, ScreenShowCachedFrames cachedFrames) {
        if (listener != null)
            listener.cachedFramesReceived(userId, cachedFrames);
    }
}
