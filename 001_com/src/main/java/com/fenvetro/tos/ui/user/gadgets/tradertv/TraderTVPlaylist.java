/*
 * Plays a collection of video items one after another: each item goes to a listener, and a timer
 * waits for that item's duration plus a fixed delay before moving to the next. With repeat on it
 * wraps to the start; otherwise it stops after the last item.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

public class TraderTVPlaylist implements ActionListener {

    private static final int BROWSER_DELAY = 5000; // 5 seconds
    private final Timer timer = Threads.createTimer(0, this);
    private final PlaylistListener playlistListener;
    private final Collection<VideoPlaylistItem> playlist;
    private final boolean isRepeatOn;
    private Iterator<VideoPlaylistItem> playlistIterator;

    public TraderTVPlaylist(PlaylistListener playlistListener, Collection<VideoPlaylistItem> playlist, boolean repeat) {
        this.playlistListener = playlistListener;
        this.playlist = playlist;
        this.isRepeatOn = repeat;
        this.playlistIterator = playlist.iterator();
        this.timer.setRepeats(repeat);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An exhausted list stops the timer unless repeat is on and the list is non-empty, in
        // which case iteration starts over.
        if (!playlistIterator.hasNext()) {
            if (!isRepeatOn || playlist.isEmpty()) {
                stop();
                return;
            }
            playlistIterator = playlist.iterator();
        }
        play(playlistIterator.next());
    }

    public void play() {
        timer.setInitialDelay(0);
        playlistIterator = playlist.iterator();
        timer.restart();
    }

    public void stop() {
        timer.stop();
    }
    
    private void play(VideoPlaylistItem item) {
        playlistListener.onNextItem(item);
        timer.stop();
        // The next tick waits for the item's duration plus BROWSER_DELAY, so a duration of 60000
        // gives 65000.
        timer.setInitialDelay(item.getDuration() + BROWSER_DELAY);
        timer.start();
    }

    public interface PlaylistListener {

        void onPlaylistUpdateSuccess(TraderTVPlaylist playlist);

        void onPlaylistUpdateFailure(String message, Throwable cause);

        void onNextItem(VideoPlaylistItem item);
    }
}
