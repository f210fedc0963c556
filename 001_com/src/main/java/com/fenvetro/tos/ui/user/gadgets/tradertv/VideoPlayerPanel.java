/*
 * Shows a video player inside a card layout that switches between an info card and a player card.
 * The info card carries loading, error or empty text plus a logo. Construction hands initialize to
 * VideoPlayerFactory.loadVlc, and only after initialize has created vlcPlayer and added its card
 * do the playback, volume and subtitle calls reach a player. Playback events from the player
 * decide which card is shown and are passed on to the listeners added through addListener.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.DefaultPlaceholderComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.news.ClosedCaptionsListener;
import com.fenvetro.tos.ui.user.gadgets.video.DirectVideoPlayerPanel;
import com.fenvetro.tos.ui.user.gadgets.video.SubtitlesTrack;
import com.fenvetro.tos.ui.user.gadgets.video.VideoPlayer;
import com.fenvetro.tos.ui.user.gadgets.video.VideoPlayerFactory;
import com.fenvetro.tos.ui.user.gadgets.video.VideoPlayerListener;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VideoPlayerPanel extends JPanel {
    private static final Logging log = Logging.getLogging(VideoPlayerPanel.class);
    private static final String VLC_IS_NOT_PROPERLY_INITIALIZED =
        LocalizerHook.getString_u("userbase.gadgets.tradertv.VideoPlayerPanel.VlcIsNotProperlyInitialized",
            "Unable to load Video Player");
    private static final String VLC_LOADING =
        LocalizerHook.getString_u("userbase.gadgets.tradertv.VideoPlayerPanel.VlcLoading",
            "Loading Video Player");
    private static final String BROWSER_ERROR_UNABLE_TO_LOAD_PLAYER =
        LocalizerHook.getString_u("userbase.gadgets.tradertv.VideoPlayerPanel.BrowserErrorUnableToLoadPlayer",
            "No broadcast available");
    /**
     * The enum names double as the card names, so setState can show a card by name.
     */
    protected enum State {
        BROWSER, INFO
    }

    private final ContextDescriptor cd;
    private final DefaultPlaceholderComponent infoPanel;
    /**
     * Null until initialize creates it; the subtitle and captions getters below return empty
     * defaults while it is null.
     */
    private VideoPlayer vlcPlayer;
    private final List<VideoPlayerListener> listeners = new ArrayList<>();
    /**
     * volatile, so the value set in initialize is seen by any thread that calls
     * isVideoPlayerLoaded.
     */
    private volatile boolean videoPlayerLoaded;
    private final Consumer<Boolean> videoPlayerLoadedCallback;

    public VideoPlayerPanel(ContextDescriptor cd, @Nullable Icon icon, Consumer<Boolean> videoPlayerLoadedCallback) {
        super(new CardLayout());
        this.cd = cd;
        this.videoPlayerLoadedCallback = videoPlayerLoadedCallback;
        infoPanel = UIName.set(new DefaultPlaceholderComponent(), "VideoPlayerPanel.2");
        infoPanel.setRegularText(VLC_LOADING);
        // panel use card layout with one card: info panel
        add(infoPanel, State.INFO.name());
        setIcon(icon);
        setState(State.INFO);

        VideoPlayerFactory.loadVlc(this::initialize);
    }

    private void initialize(boolean vlcAvailable) {
        if (vlcAvailable) {
            vlcPlayer = VideoPlayerFactory.newMediaPlayer();
            // A missing or uninitialized player ends setup here: the player card is never added
            // and videoPlayerLoaded stays false.
            if (vlcPlayer == null || !vlcPlayer.isInitialized()) {
                infoPanel.setErrorText(VLC_IS_NOT_PROPERLY_INITIALIZED);
                return;
            }

            DirectVideoPlayerPanel vlcVideoPlayerPanel =
                UIName.set(new DirectVideoPlayerPanel(vlcPlayer), "VideoPlayerPanel.1.1");
            // With load checking on, the player card is shown only once the player reports
            // startPlaying, and an error switches back to the info card and runs onError before
            // the listeners hear of it. With it off, onPlay switches cards itself and the
            // listeners added through addListener get no events.
            if (useLoadChecking()) {
                VideoPlayerListener listener = new VideoPlayerListener() {
                    @Override
                    public void startPlaying() {
                        setState(State.BROWSER);
                        listeners.forEach(VideoPlayerListener :: startPlaying);
                    }

                    @Override
                    public void stopPlaying() {
                        listeners.forEach(VideoPlayerListener :: stopPlaying);
                    }

                    @Override
                    public void errorOccurred() {
                        setState(State.INFO);
                        onError();
                        listeners.forEach(VideoPlayerListener :: errorOccurred);
                    }
                };
                vlcPlayer.addListener(listener);
            }

            add(vlcVideoPlayerPanel, State.BROWSER.name());

            // Stops any playback and replaces the loading text with empty text on the info card,
            // so the panel starts idle.
            clear();

            // From here on, changes to the shared volume property reach the player.
            cd.addListener(
                VideoPlayerWithControlsPanel.VIDEO_VOLUME_KEY,
                key -> setVolume(VideoPlayerWithControlsPanel.VIDEO_VOLUME_KEY.getValue(cd)));
            videoPlayerLoaded = true;
        } else {
            infoPanel.setErrorText(VLC_IS_NOT_PROPERLY_INITIALIZED);
        }

        // The owner learns the availability flag in both the available and the unavailable branch.
        videoPlayerLoadedCallback.accept(vlcAvailable);
    }

    public boolean isVideoPlayerLoaded() {
        return videoPlayerLoaded;
    }

    public void setIcon(@Nullable Icon icon) {
        if (icon == null) {
            infoPanel.getLogoComponent().setDefaultIcon();
        } else {
            infoPanel.getLogoComponent().setOnlyIcon(icon);
        }
    }

    public DefaultPlaceholderComponent getInfoPanel() {
        return infoPanel;
    }

    /**
     * Registered under the INFO card name, the same name as infoPanel, so it belongs to the info
     * state and is not a separate state.
     */
    public void setIconComponent(JComponent newIconComponent) {
        add(newIconComponent, State.INFO.name());
    }

    /**
     * Needs the player that initialize creates; setOverlay(null) clears any overlay left from
     * earlier playback.
     */
    public void play() {
        vlcPlayer.play();
        vlcPlayer.setOverlay(null);
        onPlay();
    }

    public void playVideo(String url) {
        // A null url is ignored, and the current card and playback stay as they are.
        if (url != null) {
            vlcPlayer.playMedia(url);
            vlcPlayer.setOverlay(null);
            onPlay();
        }
    }

    protected void onPlay() {
        if (!useLoadChecking()) {
            setState(State.BROWSER);
        }
    }

    protected void clearBrowser() {
        if (vlcPlayer != null) {
            vlcPlayer.stop();
        }
    }

    /**
     * Stops the player first, then blanks the text and shows the info card.
     */
    public void clear() {
        clearBrowser();
        infoPanel.setRegularText("");
        setState(State.INFO);
    }

    /**
     * Same steps as clear, but it shows getErrorMessage, which subclasses may override.
     */
    public void setErrorState() {
        clearBrowser();
        infoPanel.setErrorText(getErrorMessage());
        setState(State.INFO);
    }

    /**
     * Subclasses return false to switch to the player card when play is called instead of waiting
     * for the player's startPlaying event.
     */
    protected boolean useLoadChecking() {
        return true;
    }

    protected void onError() {
        setErrorState();
    }

    protected String getErrorMessage() {
        return BROWSER_ERROR_UNABLE_TO_LOAD_PLAYER;
    }

    private void setState(State state) {
        ((CardLayout) getLayout()).show(this, state.name());
        // Lays out again straight after showing the card so the new card gets sized.
        doLayout();
    }

    /**
     * A null volume (property not set) or an absent player is ignored.
     */
    public void setVolume(Integer volume) {
        if (volume != null && vlcPlayer != null) {
            vlcPlayer.setVolume(volume);
        }
    }

    public void playVideo(String flv, String netconnection, @Nullable String overlay,
        @Nullable VideoEndedCallback videoEndedCallback)
    {
        // The URL is netconnection followed by flv with no separator added; "base/" and "clip"
        // give "base/clip". The overlay is applied after playVideo cleared it, so a null overlay
        // plays with none, and a null callback means setVideoEndedCallback is not called.
        playVideo(netconnection + flv);
        setOverlay(overlay);
        setVideoEndedCallback(videoEndedCallback);
    }

    private void setOverlay(String overlay) {
        if (overlay != null) {
            vlcPlayer.setOverlay(overlay);
        }
    }

    private void setVideoEndedCallback(VideoEndedCallback videoEndedCallback) {
        if (videoEndedCallback != null) {
            vlcPlayer.setVideoEndedCallback(videoEndedCallback);
        }
    }

    @NotNull
    public List<SubtitlesTrack> getSubtitles() {
        if (vlcPlayer == null) {
            return Collections.emptyList();
        }
        return vlcPlayer.getSubtitles();
    }

    @Nullable
    public SubtitlesTrack getPrimarySubtitles() {
        if (vlcPlayer == null) {
            return null;
        }
        return vlcPlayer.getPrimarySubtitles();
    }

    public boolean subtitlesAvailable() {
        if (vlcPlayer == null) {
            return false;
        }
        return vlcPlayer.subtitlesAvailable();
    }

    public void setSubtitles(int id) {
        log.debug("setSubtitles " + id);
        vlcPlayer.setSubtitles(id);

    }

    public void setSubtitlesEnabled(boolean subtitlesEnabled) {
        if (vlcPlayer == null) {
            return;
        }
        vlcPlayer.setSubtitlesEnabled(subtitlesEnabled);
    }

    @NotNull
    public ClosedCaptionsListener getClosedCaptionsListener() {
        if (vlcPlayer == null) {
            return ClosedCaptionsListener.EMPTY;
        }
        return vlcPlayer.getClosedCaptionsListener();
    }

    public void addListener(VideoPlayerListener listener) {
        listeners.add(listener);
    }
}
