/*
 * Adds a closed-caption toggle button for a video player and keeps the player's subtitle track in
 * step with a static captions flag saved in preferences. Player events set isPlaying.
 * updateSubtitlesFromStream then shows or hides the button and, while playing, keeps rescheduling
 * itself every second on a shared thread until a primary track appears. enableSubtitles pushes the
 * flag and the chosen track id to the player.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.video.SubtitlesTrack;
import com.fenvetro.tos.ui.user.gadgets.video.VideoPlayerListener;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.awt.BorderLayout;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtitlesSelector extends JPanel {
    private static final Logging log = Logging.getLogging(SubtitlesSelector.class);
    /**
     * A one-second delay between subtitle lookups.
     */
    private static final long SUBTITLES_LOADED_DELAY_MS = 1000L;

    /**
     * One static thread serves every selector, so all delayed lookups run one after another.
     */
    private static final ScheduledExecutorService EXECUTOR =
        Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("SubtitlesLoader"));

    private static final String CAPTIONS = "CAPTIONS";
    private static final Node<Boolean> ENABLED = Node.ofBoolean("ENABLED");
    private static final ResourceGetter<ButtonColorScheme> ICON_BUTTON_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getIconButtonColorScheme());

    /**
     * A static flag shared by every instance; loadConfiguration and storeConfiguration read and
     * write it.
     */
    private static boolean enableCaptions;

    private final VideoPlayerPanel player;
    private final IconButton subtitlesButton;
    private SubtitlesTrack subtitles;

    private boolean isPlaying;

    public SubtitlesSelector(@Nullable VideoPlayerPanel player) {
        super(new BorderLayout());
        setBorder(null);
        this.player = player;
        // Without a player, the panel stays empty and no listener is registered.
        if (player == null) {
            subtitlesButton = null;
        } else {
            subtitlesButton = new IconButton(SeahorseIconsCache.getIcon(IconFontCharacter.CLOSED_CAPTION));
            subtitlesButton.setColorSchemeGetter(ICON_BUTTON_COLOR_SCHEME_GETTER);
            subtitlesButton.setFocusable(false);
            subtitlesButton.setBorder(null);
            subtitlesButton.addActionListener(ignore -> {
                // Turning captions on looks up a track first; turning them off clears the track
                // through enableSubtitles.
                enableCaptions = !enableCaptions;
                if (enableCaptions) {
                    updateSubtitlesFromStream();
                    player.setSubtitlesEnabled(true);
                } else {
                    enableSubtitles(false);
                }
            });

            add(subtitlesButton, BorderLayout.EAST);
            subtitlesButton.setVisible(false);
            // The player starts with the saved flag before any playback event arrives.
            player.setSubtitlesEnabled(enableCaptions);
            player.addListener(new VideoPlayerListener() {
                @Override
                public void errorOccurred() {
                    subtitlesButton.setVisible(false);
                }

                @Override
                public void startPlaying() {
                    // Only the change from stopped to playing acts, so repeated startPlaying
                    // events do nothing.
                    if (!isPlaying) {
                        isPlaying = true;
                        if (!enableCaptions) {
                            // -1 is the same id enableSubtitles sends when captions are off.
                            player.setSubtitles(-1);
                        }
                        updateSubtitlesFromStream();
                    }
                }
                @Override
                public void stopPlaying() {
                    if (isPlaying) {
                        isPlaying = false;
                        subtitlesButton.setVisible(false);
                    }
                }
            });
        }
    }

    public static void loadConfiguration(Preferences node) {
        // The flag sits under the CAPTIONS child node, keyed by ENABLED.
        enableCaptions = node.node(CAPTIONS).get(ENABLED);
    }

    public static void storeConfiguration(Preferences node) {
        node.node(CAPTIONS).put(ENABLED, enableCaptions);
    }

    /**
     * Waits SUBTITLES_LOADED_DELAY_MS on the shared executor, then passes the command to
     * StartupUtils.invokeAndWait.
     */
    private static void run(@NotNull Runnable command) {
        // Needs a little bit time to load the subtitles before showing.
        EXECUTOR.schedule(() -> StartupUtils.invokeAndWait(command), SUBTITLES_LOADED_DELAY_MS, TimeUnit.MILLISECONDS);
    }
    private void runUpdateSubtitlesFromStream() {
        run(this::updateSubtitlesFromStream);
    }

    private void updateSubtitlesFromStream() {
        // Ends the retry chain once playback has stopped.
        if (!isPlaying) {
            return;
        }
        if (player.subtitlesAvailable()) {
            subtitlesButton.setVisible(true);
            // The button shows the saved state even when captions are off.
            subtitlesButton.setSelected(enableCaptions);
            /*
             * Do not switch on captions if they are not needed
             */
            if (!enableCaptions) {
                return;
            }
            log.debug("Getting subtitles from stream");
            subtitles = player.getPrimarySubtitles();
            if (subtitles == null) {
                log.debug("No primary subtitles");
                // No primary track yet. For example, a lookup at 0 ms retries at about 1000 ms,
                // then 2000 ms, until a track appears or playback stops.
                runUpdateSubtitlesFromStream();
                return;
            }
            log.debug("Selected: " + subtitles.toFullString());
            enableSubtitles(enableCaptions);
        } else {
            if (enableCaptions) {
                log.debug("No available subtitles");
            }
            subtitlesButton.setVisible(false);
            // With no subtitles available, the button stays hidden and the lookup retries a second
            // later while playing.
            runUpdateSubtitlesFromStream();
        }
    }

    private void enableSubtitles(boolean enable) {
        log.debug("enableSubtitles: " + enable);
        // Writes the shared static flag, so storeConfiguration and other selectors see the change.
        enableCaptions = enable;
        subtitlesButton.setSelected(enable);
        if (player == null) return;
        player.setSubtitlesEnabled(enableCaptions);
        // Uses the track cached by the last successful lookup; with none cached, -1 is sent.
        if (enable && subtitles != null) {
            player.setSubtitles(subtitles.getId());
        } else {
            player.setSubtitles(-1);
        }
    }
}
