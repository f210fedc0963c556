package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * Represents unique identifier which might be referred to {@link DefaultSound} or custom sound file.
 */
public class SoundTag implements Serializable {

    private static final long serialVersionUID = -2666141434087284753L;
    public static final String STR_NONE = "NONE";

    // special sound codes
    private static final int CODE_NONE = -1;
    private static final int CODE_DEFAULT = -2;
    private static final int CODE_EDIT_CUSTOM_SOUNDS = -3;

    /**
     * Default sound of the alert - Bell
     */
    public static final SoundTag DEFAULT = new SoundTag(DefaultSound.BELL);

    /**
     * Represents no sound has been selected
     */
    public static final SoundTag NONE = new SoundTag(CODE_NONE);

    /**
     * UI only flag that pending custom sounds edit
     */
    public static final SoundTag EDIT_CUSTOM_SOUNDS = new SoundTag(CODE_EDIT_CUSTOM_SOUNDS);

    private final int code;

    private final DefaultSound sound;

    /**
     * Creates {@link SoundTag} for custom sound
     * @param code custom sound code
     */
    public SoundTag(int code) {
        // CODE_DEFAULT is reserved for built-in sounds. Rejecting it keeps a code-only tag from
        // reporting isBuildInSound() as true.
        if (code == CODE_DEFAULT) {
            throw new IllegalArgumentException();
        }

        this.code = code;
        this.sound = null;
    }

    /**
     * Creates {@link SoundTag} for built in sound based on {@link DefaultSound} object
     * @param sound built in sound
     */
    public SoundTag(DefaultSound sound) {
        // All built-in tags share CODE_DEFAULT and differ only by sound, which equals and hashCode
        // include.
        this.code = CODE_DEFAULT;
        this.sound = sound;
    }

    /**
     * Sound code. Custom sound's code is positive integer number
     * Code of default sound is {@link #CODE_DEFAULT}
     * Code of "None" sound is {@link #CODE_NONE}
     * @return sound code
     */
    public int getCode() {
        return code;
    }

    /**
     * Get built in sound reference
     * @return built in sound object
     */
    public DefaultSound getSound() {
        return sound;
    }

    /**
     * Checks if sound is a built in sound
     * @return {@code true} if a built in sound is selected
     */
    public boolean isBuildInSound() {
        return code == CODE_DEFAULT;
    }

    /**
     * @return {@code true} if it is default System Bell sound
     */
    public boolean isDefaultSound() {
        // Checks sound only, so this is true just for built-in tags holding BELL, such as DEFAULT.
        return sound == DefaultSound.BELL;
    }

    /**
     * Checks if sound is "None" sound
     * @return {@code true} if "None" is selected
     */
    public boolean isNone() {
        return code == CODE_NONE;
    }

    @Override
    public String toString() {
        // Built-in tags print their sound key and CODE_NONE prints "NONE". Any other code prints
        // as a number, e.g. 7 gives "7" and EDIT_CUSTOM_SOUNDS gives "-3".
        if (sound != null) {
            return sound.getSoundKey();
        }

        if (code == CODE_NONE) {
            return STR_NONE;
        }

        return Integer.toString(code);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SoundTag soundTag = (SoundTag) o;

        if (code != soundTag.code) return false;
        // Sounds are compared by reference, not with equals().
        if (sound != soundTag.sound) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + (sound != null ? sound.hashCode() : 0);
        return result;
    }

    public static SoundTag valueOf(String soundTagString) {
        // Lookup order: null or exactly "Default" gives DEFAULT (Bell), then "none" in any case
        // gives NONE, then a DefaultSound name. Anything else must parse as an int, or a
        // NumberFormatException is thrown. "-2" parses but then fails in the constructor.
        if (soundTagString == null || "Default".equals(soundTagString)) {
            return DEFAULT;
        } else if (soundTagString.equalsIgnoreCase(STR_NONE)) {
            return NONE;
        } else {
            DefaultSound sound = DefaultSound.findByName(soundTagString);
            if (sound != null) {
                return new SoundTag(sound);
            }
        }

        return new SoundTag(Integer.parseInt(soundTagString));
    }
}
