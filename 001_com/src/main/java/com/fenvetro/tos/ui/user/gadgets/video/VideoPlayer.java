package com.fenvetro.tos.ui.user.gadgets.video;

import com.fenvetro.tos.ui.user.centrals.news.ClosedCaptionsListener;
import com.fenvetro.tos.ui.user.gadgets.tradertv.VideoEndedCallback;
import com.fenvetro.tos.ui.user.gadgets.video.player.VideoSurface;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Playback contract; VideoPlayerFactory.newMediaPlayer returns a DirectVideoPlayer for it.
 */
public interface VideoPlayer {

    int DISABLED_SUBTITLES_ID = -1;

    /**
     * Indicates whether player successfully initialized.
     *
     * @return {@code true} iff player successfully initialized.
     */
    boolean isInitialized();

    /**
     * Starts playing the given media.
     *
     * @return whether the play was successful.
     */
    boolean playMedia(String urlString);

    boolean isPlaying();

    void play();

    void stop();

    void pause();

    void mute();

    void mute(boolean mute);

    boolean isMute();

    /**
     * @return sound volume.
     */
    int getVolume();

    /**
     * @param value volume value
     */
    void setVolume(int value);

    void release();

    /**
     * DirectVideoPlayerPanel calls this from its constructor, so frames and overlay text go to
     * that panel.
     */
    void setVideoSurface(VideoSurface videoSurface);

    void addListener(VideoPlayerListener listener);

    /**
     * DirectVideoPlayerPanel draws a non-null message as a box in its top-left corner; null
     * removes the box.
     */
    void setOverlay(String message);

    void setVideoEndedCallback(VideoEndedCallback callback);

    @NotNull List<SubtitlesTrack> getSubtitles();

    @Nullable SubtitlesTrack getPrimarySubtitles();

    boolean subtitlesAvailable();

    boolean setSubtitles(int id);

    void setSubtitlesEnabled(boolean enable);

    @NotNull ClosedCaptionsListener getClosedCaptionsListener();
}
