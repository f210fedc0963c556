/*
 * Connects one chat to the remote-assist feature. It reads the chat's state through a room-list
 * chat agent and changes the assisted status through the chat central. Frame, mark and client-info
 * calls go to the remote-assist central held in the inherited `central` field, and each call does
 * nothing when that field is null. The central calls back `frameSelected` and `frameMapUpdated`,
 * and these, along with chat changes, are passed on to one optional listener. Admin agents request
 * client info and place marks, and non-admin agents publish their frame info.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.util.Map;

public class RemoteAssistAgent
    extends BaseAgent<RemoteAssistCentral>
    implements ChatListener
{
    private final ContextDescriptor cd;
    private final int chatId;
    private final boolean admin;
    private final ChatAgent chatAgent;
    private RemoteAssistListener listener;

    public RemoteAssistAgent(ContextDescriptor cd, int chatId, boolean isAdmin) {
        super(cd, RemoteAssistCentral.KEY);
        this.cd = cd;
        this.chatId = chatId;
        this.admin = isAdmin;

        // With user id 0, `RoomListChatAgent` falls back to the current user. `ALL_ROOM_LIST`
        // keeps every chat the user may view, so this chat's state can be found here.
        chatAgent = new RoomListChatAgent(cd, chatId, 0, RoomListChatAgent.Type.ALL_ROOM_LIST);
        chatAgent.applyAgentType();
        // Registers as the chat listener so `chatChanged` below is reached.
        chatAgent.setListener(this);
    }

    public void setListener(RemoteAssistListener listener) {
        this.listener = listener;
    }

    @Override
    public void chatChanged(int chatId) {
        if (listener != null) {
            listener.statusUpdated();
        }
    }

    public boolean isAssisted() {
        ChatState state = chatAgent.getChatState();
        return state != null && state.getStatus() == ChatStatus.ASSISTED;
    }

    /**
     * Returns -1 when there is no chat state or no chat central. Otherwise it toggles between
     * ASSISTED and OPEN, clears the close time, pushes the state through `updateChat`, and returns
     * the state's version read after that call.
     */
    public int setAssisted(boolean assisted) {
        ChatCentral cc = ChatCentral.lookup(cd);
        ChatState state = chatAgent.getChatState();
        if (state == null || cc == null) {
            return -1;
        }
        state.setStatus(assisted ? ChatStatus.ASSISTED : ChatStatus.OPEN);
        state.setCloseTime(0);
        cc.updateChat(state);
        return state.getVersion();
    }

    public ChatState getChatState() {
        return chatAgent.getChatState();
    }

    public void sendClientInfo() {
        if (central != null) {
            // Admins never publish client info; only the assisted side sends its frame list.
            if (admin) {
                return;
            }
            central.sendClientInfo(chatId);
        }
    }

    public void setFrameId(int frameId) {
        if (central != null) {
            central.setFrameId(chatId, frameId);
        }
    }

    /**
     * The request goes to the chat owner. The central sends it as a mark at (-1, -1), which the
     * receiving central answers with `sendClientInfo`.
     */
    public void requestClientInfo() {
        if (central == null) {
            return;
        }
        ChatState state = chatAgent.getChatState();
        if (state == null) {
            return;
        }

        central.requestClientInfo(state.getOwnerId(), chatId);
    }

    /**
     * Marks are addressed to the chat owner's user topic, so they appear on the owner's screen.
     */
    public void mark(int x, int y) {
        if (central == null) {
            return;
        }
        ChatState state = chatAgent.getChatState();
        if (state == null) {
            return;
        }
        central.mark(state.getOwnerId(), chatId, x, y);
    }

    public int getChatId() {
        return chatId;
    }

    public boolean isAdmin() {
        return admin;
    }

    public DetachedFrame getDetachedFrame(int frameId) {
        if (central != null) {
            return central.getDetachedFrame(frameId);
        } else {
            // Without a central there are no numbered frames, so every id maps to the desktop
            // frame.
            return DesktopUtils.DESKTOP_FRAME.getValue(cd);
        }
    }

    public void setCapturedFrame(DetachedFrame frame) {
        if (central != null) {
            central.setCapturedFrame(chatId, frame);
        }
    }

    /**
     * Called by `RemoteAssistCentral.messageReceived` for chat messages matching this agent's chat
     * id.
     */
    void frameSelected(int frameId) {
        if (listener != null) {
            listener.frameSelected(frameId);
        }
    }

    void frameMapUpdated(int frameId, Map<Integer, String> frameMap) {
        if (listener != null) {
            listener.frameMapUpdated(frameId, frameMap);
        }
    }
}
