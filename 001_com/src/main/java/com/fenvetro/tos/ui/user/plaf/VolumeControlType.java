package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.util.Callback;

/**
 * Differentiates {@link VolumeControl} representations.
 * Each constant has its own mute state and volume icons mapping.
 */
public enum VolumeControlType {

    /**
     * A control with a “speaker”-like icon.
     */
    SPEAKER(VolumeType::getSpeakerIcon, IconFontCharacter.VOLUME_3),

    /**
     * A control that shows “microphone on” and “microphone off” states.
     */
    MICROPHONE(VolumeType::getMicrophoneIcon, IconFontCharacter.MIC);

    /**
     * Maps a volume range to this type's icon. For example, SPEAKER maps HALF_VOLUME to VOLUME_2.
     */
    private final Callback<VolumeType, IconFontCharacter> callback;
    /**
     * Shown on the button until the first mute or slider change sets another icon.
     */
    private final IconFontCharacter defaultCharacter;

    VolumeControlType(Callback<VolumeType, IconFontCharacter> callBack, IconFontCharacter character) {
        this.callback = callBack;
        this.defaultCharacter = character;
    }

    /**
     * Finds a proper icon character to show for this particular control type
     * according to the current volume.
     *
     * @param volume the current volume
     *
     * @return a proper icon character to show for the provided volume
     */
    public IconFontCharacter getIcon(int volume) {
        // Throws IllegalArgumentException for volumes outside 0..100. For example, 50 gives
        // HALF_VOLUME, so SPEAKER shows VOLUME_2 and MICROPHONE shows MIC.
        VolumeType volumeType = VolumeType.getByVolume(volume);
        return callback.call(volumeType);
    }

    /**
     * @return a default icon character to show
     */
    public IconFontCharacter getDefaultCharacter() {
        return defaultCharacter;
    }

    /**
     * Returns a mute icon character to show for the given control type.
     *
     * @return a mute icon character to show for the given control type
     */
    public IconFontCharacter getMuteCharacter() {
        // MUTE for SPEAKER and MIC_OFF for MICROPHONE.
        return callback.call(VolumeType.MUTE_VOLUME);
    }

}
