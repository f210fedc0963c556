/*
 * Keeps one shared set of media player settings (muted, automatic stream switching and volume) and
 * moves them to and from preferences under the layout name returned below. Callers get and set the
 * result of copySettings rather than the held object itself. configure loads from preferences and
 * storeConfiguration writes the same three values back.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.media.playback.model.MediaPlayerSettings;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import org.jetbrains.annotations.NonNls;

/**
 * All the local media player settings go here.
 */
public class MediaPlayerUserSettings implements ConfigurableLayout {

    /**
     * The single shared instance; the private constructor prevents others.
     */
    public static final MediaPlayerUserSettings INSTANCE = new MediaPlayerUserSettings();

    @NonNls
    private static final Node<Double> VOLUME_KEY_NODE = Node.ofDouble("volume", 0.333333);
    private static final Node<Boolean> MUTED_KEY_NODE = Node.ofBoolean("muted");
    /**
     * Automatic stream switching defaults to true.
     */
    private static final Node<Boolean> AUTO_STREAM_SWITCH_NODE = Node.ofBoolean("auto_stream_switch", true);

    private MediaPlayerSettings settings = new MediaPlayerSettings();

    private MediaPlayerUserSettings() {
    }

    public MediaPlayerSettings getSettings() {
        return settings.copySettings();
    }

    public void setSettings(MediaPlayerSettings settings) {
        this.settings = settings.copySettings();
    }

    @Override
    public void configure(Preferences node) {
        // Applying a preferences node is the same as loading from it.
        loadConfiguration(node);
    }

    public void loadConfiguration(Preferences preferences) {
        settings.setMuted(preferences.get(MUTED_KEY_NODE));
        settings.setAutoSwitchStream(preferences.get(AUTO_STREAM_SWITCH_NODE));

        // Volume is read last, after the two flags.
        settings.setVolume(preferences.get(VOLUME_KEY_NODE));
    }

    @Override
    public void storeConfiguration(Preferences preferences) {
        preferences.put(MUTED_KEY_NODE, settings.isMuted());
        preferences.put(AUTO_STREAM_SWITCH_NODE, settings.isAutoSwitchStream());
        preferences.put(VOLUME_KEY_NODE, settings.getVolume());
    }

    @Override
    @NonNls
    public String getLayoutName() {
        return "MEDIA_PLAYER";
    }
}
