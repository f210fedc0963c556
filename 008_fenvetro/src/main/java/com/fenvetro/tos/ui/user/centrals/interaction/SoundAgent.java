/*
 * Plays sounds for one context through the SoundCentral it is attached to, and does nothing while
 * no central is attached. A sound tag plays the file that the alert sound model maps it to, or
 * else a built-in sound.
 */
package com.fenvetro.tos.ui.user.centrals.interaction;

import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.AlertSoundModel;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import org.jetbrains.annotations.NotNull;

public class SoundAgent extends BaseAgent<SoundCentral> {

    public SoundAgent(ContextDescriptor cd) {
        super(cd, SoundCentral.KEY);
    }

    public void playSound(DefaultSound sound) {
        if (central != null)
            central.playSound(sound);
    }

    public void playSound(String soundFilePath) {
        if (central != null && soundFilePath != null)
            central.playSound(soundFilePath);
    }

    public boolean isAlertSoundEnabled() {
        return NotificationSoundUtil.isAlertSoundEnabled(cd);
    }

    public void play(@NotNull SoundTag tag) {
        if (tag.isNone()) {
            return;
        }
        // A tag that is not built-in and has no file name in the model falls back to the DEFAULT
        // tag's built-in sound, so it still plays something.
        if (!tag.isBuildInSound()) {
            String fileName = AlertSoundModel.KEY.getValue(cd).getFileName(tag);
            if (fileName != null) {
                playSound(fileName);
                return;
            }
            //default sound
            tag = SoundTag.DEFAULT;
        }
        playSound(tag.getSound());
    }
}
