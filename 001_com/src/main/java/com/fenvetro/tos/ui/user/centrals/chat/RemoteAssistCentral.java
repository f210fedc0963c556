/*
 * Runs remote assist for one context, which it is registered in under `KEY`. A timer calls
 * `updateFrames`, which numbers the visible detached frames and, whenever that numbering changes,
 * sends each non-admin agent's chat a map of frame ids to titles plus the id of the frame captured
 * for that chat. Incoming chat messages reach matching agents as a new frame map (admins) or a
 * frame selection. Incoming user messages either ask for that client info again or place a point
 * mark on the captured frame. Subscriptions are rebuilt from the current agents when the
 * connection status fires.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.messages.ChatMessageBase;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.RemoteAssistChatMessage;
import com.fenvetro.tos.messages.RemoteAssistUserMessage;
import com.fenvetro.tos.messages.UserMessageBase;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.screenshow.RemoteAssistPointMarkManager;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Frame;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class RemoteAssistCentral
                extends BaseCentral<RemoteAssistAgent>
                implements PropertyListener, MessageListener, RequestListener<Request>
{
    public static final PropertyKey<RemoteAssistCentral> KEY =
        new PropertyKey<>(RemoteAssistCentral.class, false);

    public static RemoteAssistCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    @NonNls
    private static final Logging log = Logging.getLogging(RemoteAssistCentral.class);

    private final MessageAgent messageAgent;
    /**
     * Chat id to the frame captured for that chat, filled by `setCapturedFrame`; read when placing
     * marks and when reporting the selected frame id.
     */
    private final Map<Integer, DetachedFrame> chatFrameMap = new HashMap<>();
    private final RemoteAssistPointMarkManager markManager;

    /**
     * Visible detached frame to its id. It is replaced by a freshly built map on each refresh,
     * never edited in place, and it starts empty.
     */
    private Map<DetachedFrame, Integer> frameMap = Collections.emptyMap();
    /**
     * Next id to hand out. Ids start at 0 and only grow, so a frame that vanishes for one refresh
     * and comes back gets a new id.
     */
    private int idgen;

    public RemoteAssistCentral(ContextDescriptor cd) {
        super(cd);
        cd.bind(KEY);
        KEY.setValue(cd, this);

        cd.addAndFireListener(ConnectionStatus.KEY, this);
        messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this);
        // The timer keeps frame ids, and the client info sent to chats, in step with windows being
        // opened, shown or hidden.
        Timer frameRefresher = Threads.createTimer(1000, e -> updateFrames());
        frameRefresher.start();

        markManager = new RemoteAssistPointMarkManager(cd);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == ConnectionStatus.KEY) {
            resubscribeLater();
        }
    }

    /**
     * Admins only need the chat topic. Non-admins also subscribe to their own user topic, because
     * marks and info requests are sent per user. The set keeps that user topic once however many
     * agents exist, and no agents gives an empty subscription.
     */
    protected void resubscribeNow() {
        Set<String> topics = new HashSet<>();
        for (RemoteAssistAgent agent : agents) {
            if (agent.isAdmin()) {
                topics.add(ChatMessageBase.getChatTopic(agent.getChatId()));
            } else {
                topics.add(UserMessageBase.getUserTopic(CurrentUserProperty.KEY.getUserId(cd)));
                topics.add(ChatMessageBase.getChatTopic(agent.getChatId()));
            }
        }
        messageAgent.setSubscription(topics);
    }

    @Override
    public void messageReceived(MessageBase m) {
        if (m instanceof RemoteAssistChatMessage) {
            RemoteAssistChatMessage message = (RemoteAssistChatMessage) m;
            for (RemoteAssistAgent agent : agents) {
                if (agent.getChatId() == message.getChatId()) {
                    // A frame map goes to `frameMapUpdated` only for admin agents. A message
                    // without a map, such as one caused by `setFrameId`, goes to `frameSelected`
                    // on every matching agent, admin or not.
                    if (message.getFrameMap() != null && agent.isAdmin()) {
                        agent.frameMapUpdated(message.getFrameId(), message.getFrameMap());
                    } else {
                        agent.frameSelected(message.getFrameId());
                    }
                }
            }
        } else if (m instanceof RemoteAssistUserMessage) {
            RemoteAssistUserMessage message = (RemoteAssistUserMessage) m;
            // a mark at (-1, -1) is a request for the client's frame info
            if (message.getMarkX() == -1 && message.getMarkY() == -1) {
                sendClientInfo(message.getChatId());
            } else {
                // Marks land on the frame captured for that chat, or on the desktop frame when
                // none was captured.
                DetachedFrame frame = chatFrameMap.get(message.getChatId());
                if (frame == null) {
                    frame = DesktopUtils.DESKTOP_FRAME.getValue(cd);
                }
                // A mark is created once for each matching non-admin agent, so two such agents on
                // one chat give two marks.
                for (RemoteAssistAgent agent : agents) {
                    if (!agent.isAdmin() && agent.getChatId() == message.getChatId()) {
                        markManager.createPointMark(frame, message.getMarkX(), message.getMarkY());
                    }
                }
            }
        }
    }

    /**
     * Frames still visible keep their previous id, and new ones take `idgen`. Example: {A:0, B:1},
     * then B hides and C opens, gives {A:0, C:2}. The maps differ, so client info is sent to every
     * non-admin agent's chat.
     */
    public void updateFrames() {
        Frame[] frames = Frame.getFrames();
        Map<DetachedFrame, Integer> map = new HashMap<>();
        for (Frame frame : frames) {
            if (!(frame instanceof DetachedFrame) || !frame.isVisible()) {
                continue;
            }
            DetachedFrame detached_frame = (DetachedFrame) frame;
            Integer id = frameMap.get(detached_frame);
            if (id == null) {
                id = idgen++;
            }
            map.put(detached_frame, id);
        }
        Map<DetachedFrame, Integer> old_frame_map = frameMap;
        frameMap = map;
        if (!frameMap.equals(old_frame_map)) {
            for (RemoteAssistAgent agent : agents) {
                if (!agent.isAdmin()) {
                    sendClientInfo(agent.getChatId());
                }
            }
        }
    }

    /**
     * The payload maps each frame id to its title. The selected id is the captured frame's id, or
     * 0 when nothing is captured or the captured frame is no longer visible.
     */
    void sendClientInfo(int chatId) {
        Map<Integer, String> map = new HashMap<>();
        for (Map.Entry<DetachedFrame, Integer> entry : frameMap.entrySet()) {
            map.put(entry.getValue(), entry.getKey().getTitle());
        }
        Integer frame_id = frameMap.get(chatFrameMap.get(chatId));
        Request r = new Request(this, cd, ChatDescriptor.REMOTE_ASSIST_NOTIFY_CHAT, chatId, frame_id == null ? 0 : frame_id, map);
        r.setListener(this);
        r.send();
    }

    void mark(int userId, int chatId, int x, int y) {
        Request r = new Request(this, cd, ChatDescriptor.REMOTE_ASSIST_NOTIFY_USER, userId, chatId, x, y);
        r.setListener(this);
        r.send();
    }

    void requestClientInfo(int userId, int chatId) {
        // The (-1, -1) coordinates are the marker that `messageReceived` treats as a request for
        // client info rather than a point mark.
        Request r = new Request(this, cd, ChatDescriptor.REMOTE_ASSIST_NOTIFY_USER, userId, chatId, -1, -1);
        r.setListener(this);
        r.send();
    }

    void setFrameId(int chatId, int frameId) {
        // The frame map is sent as null, which signals a selection rather than a frame list.
        Request r = new Request(this, cd, ChatDescriptor.REMOTE_ASSIST_NOTIFY_CHAT, chatId, frameId, null);
        r.setListener(this);
        r.send();
    }

    @Override
    public void requestCompleted(Request request) {
        // Failed requests are only logged; nothing is retried or reported to agents.
        if (request.checkError()) {
            log.error("Error in " + request, request.getError());
        }
    }

    /**
     * Linear search by id. An unknown id, including one from a frame that has since hidden, yields
     * the desktop frame.
     */
    DetachedFrame getDetachedFrame(int frameId) {
        for (Map.Entry<DetachedFrame, Integer> entry : frameMap.entrySet()) {
            if (entry.getValue() == frameId) {
                return entry.getKey();
            }
        }
        return DesktopUtils.DESKTOP_FRAME.getValue(cd);
    }

    void setCapturedFrame(int chatId, DetachedFrame frame) {
        // Replaces any earlier capture for the chat. A null frame makes marks use the desktop
        // frame and makes the reported frame id 0.
        chatFrameMap.put(chatId, frame);
    }
}
