/*
 * Opens a seminar in its own resizable window holding an AdaptedMediaPlayer fed by a
 * SeminarMediaSource. A context holds at most one player under KEY. init must bind the key first,
 * and openPlayer closes any existing window before storing the new one. Closing the window saves
 * the player's current settings to MediaPlayerUserSettings, and the next player is created with
 * those settings.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.media.SeminarLoadingListener;
import com.fenvetro.media.playback.model.MediaPlayerSettings;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarCentral;
import com.fenvetro.tos.ui.user.screenshow.MediaPlayerUserSettings;
import com.fenvetro.tos.ui.user.util.AdaptedMediaPlayer;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * <p>Plays seminar in a separate {@link ChildFrame}.</p>
 *
 */
public class SeminarPlayer {
    /**
     * Per-context slot that openPlayer reads and replaces.
     */
    private static final PropertyKey<SeminarPlayer> KEY = new PropertyKey<>(SeminarPlayer.class);

    /**
     * Set by getPlayerPanel during construction and read by the frame's dispose.
     */
    private AdaptedMediaPlayer player;

    @NonNls
    private final DetachedFrame frame;

    public static void init(@NotNull ContextDescriptor cd) {
        cd.bind(KEY);
    }

    public static void openPlayer(@NotNull ContextDescriptor cd, Seminar seminar, Component base) {
        SeminarPlayer player = KEY.getValue(cd);
        if (player != null)
            player.close();
        // The new player gets its own ContextDescriptor built from cd, while the slot itself lives
        // on cd.
        KEY.setValue(cd, new SeminarPlayer(new ContextDescriptor(cd), seminar, base));
        // Viewing is reported only when a SeminarCentral is found for the context.
        SeminarCentral sc = SeminarCentral.lookup(cd);
        if (sc != null)
            sc.reportSeminarViewing(seminar);
    }

    private SeminarPlayer(ContextDescriptor cd, Seminar seminar, Component base) {
        frame = (DetachedFrame) UIName.set(new ChildFrame(cd) {
            public void dispose() {
                if (player != null) {
                    // Settings are read before close so the saved values reflect the player as it
                    // was.
                    MediaPlayerSettings settings = player.getCurrentSettings();
                    player.close();
                    MediaPlayerUserSettings.INSTANCE.setSettings(settings);
                }
                super.dispose();
            }
        }, "SeminarPlayer.2");
        frame.add(getPlayerPanel(cd, seminar));
        frame.setContentLayoutName("Seminar");
        frame.setResizable(true);
        frame.setTitleParameters(seminar.getName(), false);
        frame.setSize(560, 480);
        // Placed relative to the frame that contains base, then shown, restored if minimized, and
        // raised to the front.
        Dialogs.setLocationRelativeTo(frame, Dialogs.frameForComponent(base));
        frame.setVisible(true);
        frame.setState(Frame.NORMAL);
        frame.toFront();
        frame.validate();
    }

    private JPanel getPlayerPanel(ContextDescriptor cd, Seminar seminar) {
        player = UIName.set(new AdaptedMediaPlayer(cd, MediaPlayerUserSettings.INSTANCE.getSettings()), "SeminarPlayer.1");
        player.setResizeWindowOnFirstFrame(true);
        SeminarLoadingListener loadingListener = new SeminarLoadingListener(player);
        player.open(new SeminarMediaSource(cd, seminar, loadingListener));
        player.getModel().setPlayRate(1);
        return player;
    }

    /**
     * Disposing the frame runs the override above, which closes the player and saves its settings.
     */
    private void close() {
        frame.dispose();
    }
}
