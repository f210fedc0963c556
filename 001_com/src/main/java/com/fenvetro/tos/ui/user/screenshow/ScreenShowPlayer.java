/*
 * Opens a detached, resizable window that plays the live screen show of one chat, and reuses that
 * window while it is still showing. showPlayer reports the viewing to the seminar central when one
 * exists. It then builds a media player from the user's saved player settings, puts it in a child
 * frame, and opens a live media source for the chat at play rate 1.0. The frame's dispose override
 * saves the player's settings back and clears the cached frame, so the next call builds a new
 * window. A nested packet processor on the player's model posts a system chat message when the
 * stream stops.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.media.ScreenShowLoadingListener;
import com.fenvetro.media.data.DataPacket;
import com.fenvetro.media.data.DataPacketsProcessor;
import com.fenvetro.media.data.VideoStoppedPacket;
import com.fenvetro.media.playback.model.MediaPlayerSettings;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.chat.ChatMessageStatus;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarCentral;
import com.fenvetro.tos.ui.user.util.AdaptedMediaPlayer;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.TradingTime;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.SwingUtilities;

public class ScreenShowPlayer {

    /**
     * Text the player shows until stream data arrives.
     */
    private static final String WAITING_FOR_DATA =
                    LocalizerHook.getString_u("userbase.screenshow.ScreenShowPlayer.WaitingForData",
                                              "Waiting for data...");

    private final ContextDescriptor cd;
    private final int chatId;
    private final String header;

    /**
     * Window currently open for this player. It is null before the first showPlayer call and again
     * after the window is disposed, and null or not showing is what makes showPlayer build a new
     * one.
     */
    private DetachedFrame displayFrame;

    public ScreenShowPlayer(ContextDescriptor cd, int chatId, String header) {
        this.cd = cd;
        this.chatId = chatId;
        this.header = header;
    }

    /**
     * A window is built only when none is showing, but every call ends by restoring and raising
     * the window. base positions the new window and is handed to the stop notifier so it can raise
     * base later.
     */
    public void showPlayer(final Component base) {
        if (displayFrame == null || !displayFrame.isShowing()) {
            // Report about viewing screen show
            SeminarCentral sc = SeminarCentral.lookup(cd);
            if (sc != null) {
                sc.reportScreenShowViewing(chatId);
            }

            // The frame, the notifier and the media source share this copy of the context, while
            // the player itself is built with the original cd.
            final ContextDescriptor childCd = new ContextDescriptor(cd);
            final AdaptedMediaPlayer player = UIName.set(
                new AdaptedMediaPlayer(cd, MediaPlayerUserSettings.INSTANCE.getSettings()),
                "ScreenShowPlayer.2");
            player.getModel()
                .addDataProcessor(
                    new ScreenShowStoppedChatNotifier(childCd, base, player, chatId));
            DetachedFrame frame = UIName.set(new ChildFrame(childCd) {
                private static final long serialVersionUID = -1647710422260474286L;

                // Settings are read before the player is closed, so the values stored are those of
                // the open player. Clearing displayFrame keeps a later showPlayer call from
                // reusing a disposed window.
                @Override
                public void dispose() {
                    MediaPlayerSettings settings = player.getCurrentSettings();
                    player.close();
                    MediaPlayerUserSettings.INSTANCE.setSettings(settings);
                    displayFrame = null;
                    super.dispose();
                }
            }, "ScreenShowPlayer.1");
            frame.setContent(player);
            frame.setContentLayoutName("ScreenShowPlayer");
            frame.setResizable(true);
            frame.setTitleParameters(header, false);
            frame.setVisible(true);
            // The size of 560 by 480 is applied after the frame is made visible. The window is
            // then placed relative to the window that contains base.
            displayFrame = frame;
            displayFrame.setSize(560, 480);
            Dialogs.setLocationRelativeTo(displayFrame, SwingUtilities.getWindowAncestor(base));

            LiveScreenShowMediaSource mediaSource = new LiveScreenShowMediaSource(childCd, chatId);
            mediaSource.setListener(new ScreenShowLoadingListener(player));
            // The player is told to resize the window on the first frame, and the waiting text
            // stands in until then.
            player.setResizeWindowOnFirstFrame(true);
            player.setStillText(WAITING_FOR_DATA);
            player.open(mediaSource);
            player.getModel().setPlayRate(1.0);

            displayFrame.validate();
        }
        // This runs for new and existing windows alike, so a minimized player is restored to
        // normal state and brought in front.
        displayFrame.setState(Frame.NORMAL);
        displayFrame.toFront();
    }

    /**
     * Turns a stop packet from the player's stream into a system message in the given chat, then
     * raises the base component.
     */
    private static class ScreenShowStoppedChatNotifier implements DataPacketsProcessor {

        private static final String SCREEN_SHOW_FROM_USER_S_WAS_STOPPED =
            LocalizerHook.getString_u("userbase.screenshow.ScreenShowStoppedChatNotifier.ScreenShowFromUserSWasStopped",
                "Screen Show from user '%s' was stopped");

        private final Component base;
        private final AdaptedMediaPlayer player;
        private final int chatId;
        private final ContextDescriptor cd;

        private ScreenShowStoppedChatNotifier(ContextDescriptor cd, Component base,
            AdaptedMediaPlayer player, int chatId) {
            this.cd = cd;
            this.base = base;
            this.player = player;
            this.chatId = chatId;
        }

        @Override
        public void processPacket(DataPacket packet, boolean preload) {
            // Only stop packets that arrive with preload false count. When no chat central is
            // registered for the context, nothing is posted and base is not raised.
            if (packet instanceof VideoStoppedPacket && !preload) {
                VideoStoppedPacket videoStopped = (VideoStoppedPacket) packet;
                ChatCentral chatCentral = ChatCentral.lookup(cd);
                if (chatCentral == null)
                    return;

                // The user named in the message is the stream name that the player model maps from
                // the packet's stream id.
                String user = player.getModel().getStreamName(videoStopped.getStreamId());
                // The message is stamped with the current trading time and regular status, comes
                // from the system user id, and is marked as not original.
                chatCentral.messageReceived(
                    ChatMessage.Builder.newInstance().setChatId(chatId)
                        .setMessageTimestamp(TradingTime.getMillis())
                        .setMessageStatus(ChatMessageStatus.REGULAR)
                        .setUserId(UserKey.SYSTEM.getUserId())
                        .setMessageBody(String.format(SCREEN_SHOW_FROM_USER_S_WAS_STOPPED, user))
                        .setIsOriginal(false).build());
                Util.toFront(base);
            }
        }
    }
}
