/*
 * Routes screen-show traffic between the server and the ScreenShowAgent instances registered with
 * this central, matching each by chat id. Outgoing frames, service messages and cached-frame
 * requests go out as Request objects; completed cached-frame requests come back through
 * requestCompleted and are handed to the agents of the requested chat. Incoming ScreenShowMessage
 * and ScreenShowServiceMessage objects arrive through the MessageAgent and are dispatched the same
 * way. On every transition to CONNECTED the topic subscription is rebuilt from the current agents'
 * chat ids. It also keeps the default recording volume in preferences and looks up nicknames
 * through the voice chat central.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.ScreenShowCachedFrames;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.ScreenShowMessage;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.screenshow.CaptureController;
import com.fenvetro.tos.util.ValidationUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Central which holds a list of receivers and notifies them about incoming frames
 */
public class ScreenShowCentral extends BaseCentral<ScreenShowAgent> implements PropertyListener, MessageListener,
    RequestListener<Request>
{
    /**
     * Milliseconds during which frame-send logging stays suppressed after a logged send.
     */
    private static final long LOG_INTERVAL = 10000;

    @NonNls
    private static final Logging log = Logging.getLogging(ScreenShowCentral.class);

    public static final PropertyKey<ScreenShowCentral> KEY = new PropertyKey<>(ScreenShowCentral.class, false);
    /**
     * Preference node for the default recording volume, declared with 0.333333.
     */
    public static final Node<Double> RECORDING_VOLUME = Node.ofDouble("RECORDING_VOLUME", 0.333333);

    /**
     * Resolves the voice chat central for a context; it may yield null, which getUserNickname
     * turns into "".
     */
    private final Function<ContextDescriptor, VoiceChatCentralBase> voiceChatCentralGetter;
    private final MessageAgent messageAgent;
    /**
     * Time of the last frame send that was not log-suppressed; it starts at 0, so the first send
     * is always logged.
     */
    private long lastLog;
    private double defaultRecordingVolume;

    public static ScreenShowCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    public ScreenShowCentral(@NotNull ContextDescriptor cd,
                             @NotNull Function<ContextDescriptor, VoiceChatCentralBase> voiceChatCentralGetter)
    {
        super(cd);
        this.voiceChatCentralGetter = voiceChatCentralGetter;

        // Both keys are bound before KEY.setValue, so lookup(cd) finds this central once
        // construction is done.
        cd.bind(KEY);
        cd.bind(CaptureController.KEY);

        KEY.setValue(cd, this);
        // Connection status changes drive propertyFired, which renews topic subscriptions after
        // each reconnect.
        cd.addAndFireListener(ConnectionStatus.KEY, this);
        messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == ConnectionStatus.KEY) {
            // Only CONNECTED triggers resubscription; other statuses are ignored.
            if (ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
                resubscribeLater();
            }
        }
    }

    /**
     * Sends provided frame to server
     */
    void sendFrame(ScreenShowFrame frame) {
        // suppressLog() decides per call whether this request is logged, throttling log output for
        // the high-rate frame stream.
        new Request(this, cd, ChatDescriptor.SEND_FRAME, new Object[]{frame}, true, suppressLog()).send();
    }

    /**
     * Sends service message into ScreenShow channel.
     */
    void sendScreenShowServiceMessage(ScreenShowServiceMessage message) {
        new Request(this, cd, ChatDescriptor.SEND_SCREENSHOW_SERVICE_MESSAGE, new Object[]{message}).send();
    }

    /**
     * Requests cached frames from server for the specified user in specified chat
     */
    void requestCachedFrames(int chatId, int userId) {
        log.info("Requesting cached frames for chat: " + chatId + ", user: " + ValidationUtils.mask(userId));
        // Registering this central as listener sends the result to requestCompleted; params stay
        // in the order chatId, userId, which requestCompleted reads back by index.
        new Request(this, cd, ChatDescriptor.GET_CACHED_FRAMES, new Object[]{chatId, userId}).
            setListener(this).send();
    }

    @Override
    public void requestCompleted(Request request) {
        // check request error
        Throwable err = request.getError();
        // Any failed request is only logged; agents get no callback, so a listener waiting for
        // cached frames hears nothing.
        if (err != null) {
            log.error(err.getMessage(), err);
            return;
        }

        if (request.getMethod() == ChatDescriptor.GET_CACHED_FRAMES) {
            ScreenShowCachedFrames cachedFrames = (ScreenShowCachedFrames) request.getResult();
            log.info(cachedFrames.getFrames().size() + " cached frames received from server");
            // Chat and user ids are read back from the request params instead of the result, so
            // agents learn which user the frames belong to.
            int chatId = (int) request.getParams()[0];
            int userId = (int) request.getParams()[1];
            // notify agents about received cached frames
            for (ScreenShowAgent agent : agents) {
                if (agent.getChatId() == chatId)
                    agent.fireCachedFramesReceived(userId, cachedFrames);
            }
        }
    }

    /**
     * Returns true while within LOG_INTERVAL of the last logged send. Example: logged at t, then a
     * call at t+4000 gives 4000 <= 10000 and is suppressed; a call at t+10001 is logged and moves
     * lastLog to t+10001.
     */
    private boolean suppressLog() {
        long time = System.currentTimeMillis();
        boolean suppressLog = time - lastLog <= LOG_INTERVAL;
        if (!suppressLog)
            lastLog = time;
        return suppressLog;
    }

    private void notifyFrameReceived(ScreenShowFrame frame) {
        for (ScreenShowAgent agent : agents) {
            if (agent.getChatId() == frame.getChatId())
                agent.fireFrameReceived(frame);
        }
    }

    private void notifyServiceMessage(ScreenShowServiceMessage message) {
        for (ScreenShowAgent agent : agents) {
            if (agent.getChatId() == message.getChatId())
                agent.fireServiceMessageReceived(message);
        }
    }

    /**
     * Topics come from a set, so several agents on one chat produce a single subscription; agents
     * with chat id 0 or below add no topic.
     */
    @Override
    protected void resubscribeNow() {
        Set<String> topics = new HashSet<>();
        for (ScreenShowAgent agent : agents) {
            int chatId = agent.getChatId();
            if (chatId > 0)
                topics.add(ScreenShowServiceMessage.getScreenShowTopic(chatId));
        }
        messageAgent.setSubscription(topics);
    }

    @Override
    public void messageReceived(MessageBase m) {
        if (m instanceof ScreenShowMessage) {
            ScreenShowMessage message = (ScreenShowMessage)m;
            notifyFrameReceived(message.getFrame());
        } else if (m instanceof ScreenShowServiceMessage) {
            ScreenShowServiceMessage message = (ScreenShowServiceMessage)m;
            // The message is masked before it reaches the debug log, and the string is only built
            // when debug is on.
            if (log.debugEnabled())
                log.debug("Received " + ValidationUtils.mask(message));
            notifyServiceMessage(message);
        }
    }

    public void captureControllerClosed(CaptureController captureController) {
        CaptureController currentController = CaptureController.KEY.getValue(cd);
        // Clears the shared controller only if the closing one is still current, so a controller
        // already replaced cannot clear its successor.
        if (currentController == captureController) {
            CaptureController.KEY.setValue(cd, null);
        }
    }

    /**
     * Applies current configuration
     */
    public void configure(@NonNls Preferences prefs) {
        // Loaded value is what storeConfiguration writes back unless setDefaultRecordingVolume
        // changes it in between.
        defaultRecordingVolume = prefs.get(RECORDING_VOLUME);
    }

    /**
     * Saves most recent configuration into preferences object
     */
    public void storeConfiguration(@NonNls Preferences prefs) {
        prefs.put(RECORDING_VOLUME, defaultRecordingVolume);
    }

    public double getDefaultRecordingVolume() {
        return defaultRecordingVolume;
    }

    public void setDefaultRecordingVolume(double defaultRecordingVolume) {
        this.defaultRecordingVolume = defaultRecordingVolume;
    }

    /**
     * Method for getting user nickname in specified chat
     */
    public String getUserNickname(ContextDescriptor cd, int chatId, int userId) {
        VoiceChatCentralBase vcc = voiceChatCentralGetter.apply(cd);
        // Returns "" when no voice chat central exists; otherwise whatever that central returns,
        // which its interface allows to be null.
        return vcc == null ? "" : vcc.getUserNickname(chatId, userId);
    }
}
