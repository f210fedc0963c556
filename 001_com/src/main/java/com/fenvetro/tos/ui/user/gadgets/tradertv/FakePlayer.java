/*
 * A VideoPlayer that plays nothing. playMedia queues play, and play only tells the listener an
 * error occurred. Volume and mute are kept in memory and returned as set. The remaining control
 * and surface methods do nothing, it never reports itself initialized or playing, and it has no
 * subtitles.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.centrals.news.ClosedCaptionsListener;
import com.fenvetro.tos.ui.user.gadgets.video.SubtitlesTrack;
import com.fenvetro.tos.ui.user.gadgets.video.VideoPlayer;
import com.fenvetro.tos.ui.user.gadgets.video.VideoPlayerListener;
import com.fenvetro.tos.ui.user.gadgets.video.player.VideoSurface;

import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FakePlayer extends JPanel implements VideoPlayer {
    /**
     * Holds a single listener; addListener replaces any earlier one.
     */
    private VideoPlayerListener videoPlayerListener;
    /**
     * Starts at 100; setVolume stores any value without a range check.
     */
    int volume = 100;
    boolean mute;

    FakePlayer() {
        super();
        repaint();
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public boolean playMedia(String url) {
        // Returns true at once; the error reaches the listener later, when the queued play runs.
        Threads.invokeLater(this::play);
        return true;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void play() {
        // With no listener added by the time the queued task runs, the error goes unreported.
        if (videoPlayerListener != null) {
            videoPlayerListener.errorOccurred();
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void mute() {
        mute(true);
    }

    @Override
    public void mute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public void addListener(VideoPlayerListener listener) {
        videoPlayerListener = listener;
    }

    @Override
    public int getVolume() {
        return volume;
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public void release() {

    }

    @Override
    public void setVideoSurface(VideoSurface surface) {

    }

    @Override
    public void setOverlay(String overlay) {

    }

    @Override
    public void setVideoEndedCallback(VideoEndedCallback videoEndedCallback) {

    }

    @NotNull
    @Override
    public List<SubtitlesTrack> getSubtitles() {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public SubtitlesTrack getPrimarySubtitles() {
        return null;
    }

    @Override
    public boolean subtitlesAvailable() {
        return false;
    }

    @Override
    public boolean setSubtitles(int id) {
        return false;
    }

    @Override
    public void setSubtitlesEnabled(boolean subtitlesEnabled) {

    }

    @NotNull
    @Override
    public ClosedCaptionsListener getClosedCaptionsListener() {
        // Returns the shared empty listener instead of null, honouring the @NotNull contract.
        return ClosedCaptionsListener.EMPTY;
    }
}
