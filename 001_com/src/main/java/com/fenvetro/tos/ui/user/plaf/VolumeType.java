package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

/**
 * Accumulates volume ranges and icons to be used for each of them.
 *
 * The logic is following:
 * <ul>
 *     <li>Mute - microphone-off icon, icon identifying the mute state</li>
 *     <li>(0 .. 50) - (exclusive) - default microphone icon, one-bar speaker icon</li>
 *     <li>[50 .. 100) - default microphone icon, two-bar speaker icon</li>
 *     <li>[100 .. 101) - default microphone icon, three-bar speaker icon</li>
 * </ul>
 */
public enum VolumeType {

    /**
     * Ranges are lower-inclusive and upper-exclusive, and they are contiguous: 0, 1..49, 50..99,
     * 100. Values below 0 or above 100 match none.
     */
    MUTE_VOLUME(0, 1, IconFontCharacter.MIC_OFF, IconFontCharacter.MUTE),
    /**
     * Its lower bound 1 is the floor VolumeControl uses for the volume saved before muting.
     */
    MIN_VOLUME(1, 50, IconFontCharacter.MIC, IconFontCharacter.VOLUME_1),
    HALF_VOLUME(50, 100, IconFontCharacter.MIC, IconFontCharacter.VOLUME_2),
    /**
     * Upper bound 101 makes 100 itself fall in this range.
     */
    MAX_VOLUME(100, 101, IconFontCharacter.MIC, IconFontCharacter.VOLUME_3);

    private final int lower;
    private final int upper;
    private final IconFontCharacter microphoneIcon;
    private final IconFontCharacter speakerIcon;

    /**
     * @param lower range's start (inclusive)
     * @param upper range's end (exclusive)
     * @param microphoneIcon an icon to be used for microphones
     * @param speakerIcon an icon to be used for speakers
     */
    VolumeType(int lower, int upper, IconFontCharacter microphoneIcon, IconFontCharacter speakerIcon) {
        this.lower = lower;
        this.upper = upper;
        this.microphoneIcon = microphoneIcon;
        this.speakerIcon = speakerIcon;
    }

    /**
     * @return the range start
     */
    public int getLower() {
        return lower;
    }

    public IconFontCharacter getMicrophoneIcon() {
        return microphoneIcon;
    }

    public IconFontCharacter getSpeakerIcon() {
        return speakerIcon;
    }

    /**
     * Checks whether the given volume is inside the range.
     *
     * @param volume the volume to check
     *
     * @return whether the given volume is inside the range or not
     */
    public boolean isVolumeInside(int volume) {
        // For example, HALF_VOLUME contains 50 and 99 but not 100.
        return volume >= lower && volume < upper;
    }

    /**
     * Finds the volume type containing the specified volume.
     *
     * @return the volume type for the specified volume input
     *
     * @throws IllegalArgumentException if the volume is not in [0..100] range
     */
    public static VolumeType getByVolume(int volume) {
        // The ranges never overlap, so at most one constant matches and declaration order does not
        // matter.
        for (VolumeType volumeType : values())
            if (volumeType.isVolumeInside(volume))
                return volumeType;
        // Reached for volumes such as -1 or 101.
        throw new IllegalArgumentException("Volume must be between 0 and 100");
    }

}
