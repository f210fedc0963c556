/*
 * Backs the volume control with a `Speaker`, reading and setting its volume directly. The current
 * volume and the volume before muting are stored under two preference nodes, both defaulting to
 * 1.0. The given listener is attached to the speaker and is also told when the pre-mute volume
 * changes.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.media.voice.dev.Speaker;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

public class SpeakerVolumeWrapper extends AbstractControlWithVolume {
    private static final Node<Double> VOLUME_KEY = Node.ofDouble("PLAYBACK_VOLUME", 1.0);
    private static final Node<Double> LAST_VOLUME_KEY = Node.ofDouble("PLAYBACK_LAST_VOLUME_BEFORE_MUTED", 1.0);

    private final Speaker speaker;
    private final Speaker.Listener listener;

    public SpeakerVolumeWrapper(Speaker speaker, Speaker.Listener listener) {
        this.speaker = speaker;
        this.listener = listener;
        speaker.setListener(listener);
    }

    @Override
    public double getVolume() {
        return speaker.getVolume();
    }

    @Override
    protected void changeVolume(double value) {
        speaker.setVolume(value);
    }

    @Override
    public void loadConfiguration(Preferences prefs) {
        // The current volume is applied first, then the pre-mute value it returns to on unmute.
        setVolume(prefs.get(VOLUME_KEY));
        setVolumeBeforeMuting(prefs.get(LAST_VOLUME_KEY));
    }

    @Override
    public void storeConfiguration(Preferences prefs) {
        prefs.put(VOLUME_KEY, getVolume());
        prefs.put(LAST_VOLUME_KEY, getVolumeBeforeMuting());
    }

    @Override
    protected void fireVolumeBeforeMutingChanged() {
        if (listener != null) {
            listener.speakerStateChanged();
        }
    }
}
