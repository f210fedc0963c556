package com.fenvetro.tos.ui.user.util;

import javax.sound.sampled.AudioInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sound player that can be stopped before playback ends. Instances are created through Provider,
 * which may return null.
 */
public interface StoppablePlayer {

    void play();
    void stop();

    void setVolume(int volume);

    interface Provider {

        // Creates a player for the sound at the given URL string, or returns null.
        @Nullable
        StoppablePlayer createPlayer(@Nullable String urlString);

        // Creates a player for the given audio stream, or returns null.
        @Nullable
        StoppablePlayer getStoppablePlayer(@NotNull AudioInputStream audioInputStream);
    }
}
