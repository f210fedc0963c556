/*
 * Shows status text on a MediaPlayer while a screen-share stream loads, using a Swing timer as a
 * timeout. loadingStarted starts the timer and keeps the loader. If the timer fires with no
 * packets, or with audio but no video, a message is shown and the timer stops. The first audio
 * packet restarts the countdown to wait for video. The first video packet clears the text, stops
 * the timer and detaches this listener from the loader. dataLoaded relies on loadingStarted having
 * stored the loader.
 */
package com.fenvetro.media;

import com.fenvetro.media.fileloader.AbstractMediaLoader;
import com.fenvetro.media.fileloader.MediaLoaderListener;
import com.fenvetro.media.playback.MediaPlayer;
import com.fenvetro.media.playback.model.MediaPacketType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class ScreenShowLoadingListener implements MediaLoaderListener, ActionListener {

    /**
     * Repeats by default, but every branch that acts in actionPerformed stops it, so it fires at
     * most once per start.
     */
    private final Timer timer = new Timer(5000, this);

    private final MediaPlayer player;
    private AbstractMediaLoader loader;
    private boolean audioPacketReceived;
    private boolean videoPacketReceived;

    public ScreenShowLoadingListener(MediaPlayer player) {
        this.player = player;
        this.player.setStillText("Waiting for data...");
    }

    public void actionPerformed(ActionEvent e) {
        // Neither packet type seen means no broadcast at all. Audio alone means only video is
        // missing.
        if(!videoPacketReceived && !audioPacketReceived){
            player.setStillText("No ScreenShows are being broadcasted in this room at the moment.");
            timer.stop();
        } else if (!videoPacketReceived) {
            player.setStillText("No video available");
            timer.stop();
        }
    }

    public void loadingStarted(AbstractMediaLoader loader) {
        timer.start();
        this.loader = loader;
    }

    public void loadingCompleted(AbstractMediaLoader loader) {
    }

    public void dataLoaded(MediaPacketType mediaPacketType, long position) {
        // The flag makes only the first video packet act.
        if(mediaPacketType == MediaPacketType.VIDEO && !videoPacketReceived) {
            videoPacketReceived = true;
            timer.stop();
            player.setStillText(null);
            loader.setLoaderListener(null);
        }

        if(mediaPacketType == MediaPacketType.AUDIO && !audioPacketReceived) {
            audioPacketReceived = true;
            if (!videoPacketReceived) {
                // Audio is present but no video yet: restart the wait for video
                timer.setDelay(1000);
                // Stopping before starting resets the countdown, even while it is already running.
                timer.stop();
                timer.start();
            }
        }
    }

}
