package com.fenvetro.media.voice.dev;

/**
 * Keeps at most one microphone capturing: the sound input is opened by one capturer at a time.
 */
public class MicrophonesManager {
    public static final MicrophonesManager INSTANCE = new MicrophonesManager();

    private Microphone active;

    private MicrophonesManager() {
    }

    /**
     * Makes the microphone the one that captures, closing the one that did.
     */
    public synchronized void activateMicrophone(Microphone microphone) {
        if (active != null && active != microphone) {
            active.close();
        }
        active = microphone;
        microphone.open();
    }

    /**
     * Stops the microphone capturing, if it is the one that does.
     */
    public synchronized void deactivateMicrophone(Microphone microphone) {
        if (active == microphone) {
            active = null;
            microphone.close();
        }
    }
}
