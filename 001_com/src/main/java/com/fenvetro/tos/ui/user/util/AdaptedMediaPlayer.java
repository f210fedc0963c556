/*
 * A media player that follows the overall volume property of a context descriptor. It registers
 * for the volume key when a source is opened and unregisters after closing. On each change of that
 * key it scales the stored value into the audio model's volume.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.media.MediaSource;
import com.fenvetro.media.playback.MediaPlayer;
import com.fenvetro.media.playback.model.MediaPlayerSettings;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.OverallVolume;

/**
 * Adapted MediaPlayer to set volume.
 */
public class AdaptedMediaPlayer extends MediaPlayer implements PropertyListener {
    private final ContextDescriptor cd;

    public AdaptedMediaPlayer(ContextDescriptor cd, MediaPlayerSettings initialSettings) {
       super(initialSettings);
       this.cd = cd;
    }

    @Override
    public void open(MediaSource source) {
        cd.addListener(OverallVolume.VOLUME_KEY, this);
        super.open(source);
    }

    @Override
    public void close() {
        super.close();
        cd.removeListener(OverallVolume.VOLUME_KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == OverallVolume.VOLUME_KEY) {
            Integer overallVolume = OverallVolume.VOLUME_KEY.getValue(cd);
            if (overallVolume != null) {
                // The integer is divided by 100.0, so 75 becomes a volume of 0.75. A null value
                // leaves the current volume unchanged.
                getModel().getAudioModel().setVolume(overallVolume / 100.0);
            }
        }
    }
}
