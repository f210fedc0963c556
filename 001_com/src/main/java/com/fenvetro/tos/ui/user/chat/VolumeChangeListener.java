package com.fenvetro.tos.ui.user.chat;

/**
 * Listener to notify change of volume levels.
 *
 */
public interface VolumeChangeListener {

    /**
     * Called with the new volume as an int.
     */
    void volumeChanged(int volume);

}
