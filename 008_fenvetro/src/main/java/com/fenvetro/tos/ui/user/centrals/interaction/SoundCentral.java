package com.fenvetro.tos.ui.user.centrals.interaction;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.ui.user.centrals.Central;

public interface SoundCentral extends Central<SoundCentral> {
    /**
     * Key under which the central is looked up in the context.
     */
    PropertyKey<SoundCentral> KEY = new PropertyKey<>(SoundCentral.class, false);

    /**
     * Plays specified common type of the sound
     */
    void playSound(DefaultSound sound);

    /**
     * Plays prepared sound file with the given path
     */
    void playSound(String soundFilePath);

}
