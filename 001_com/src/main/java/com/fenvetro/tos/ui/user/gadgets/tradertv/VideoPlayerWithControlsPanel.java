/*
 * Combines a VideoPlayerPanel with a VideoControlPanel below it and keeps the playing flag, the
 * play/stop icon and the volume in step. Volume flows through VIDEO_VOLUME_KEY in the context: the
 * control writes it, and listeners here push it to the player and back to the control, while the
 * overall volume key sets only the control. Play, stop and volume changes are reported as
 * ActionEvents to this panel's action listeners, and a stop-streams signal in the context stops
 * playback.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.reporters.TvPanelAction;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.modernui.panel.ListenableJPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.OverallVolume;
import com.fenvetro.tos.ui.user.centrals.news.ClosedCaptionsListener;
import com.fenvetro.tos.ui.user.util.StopStreamsProperty;
import com.fenvetro.tos.ui.user.util.text.Constants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class VideoPlayerWithControlsPanel extends ListenableJPanel {
    /**
     * Shared per-context volume; VideoControlPanel writes it, and the player panel and this panel
     * both listen to it.
     */
    public static final PropertyKey<Integer> VIDEO_VOLUME_KEY = new PropertyKey<>();
    protected final ContextDescriptor cd;
    private final VideoPlayerPanel videoPlayerPanel;
    private final VideoControlPanel controlsPanel;
    /**
     * Tracks playback started through this panel; a player error clears it through the onError
     * override below.
     */
    private boolean playing;
    /**
     * Remembers the requested visibility so that it can be applied once the player has loaded.
     */
    private boolean controlsVisible = true;

    public VideoPlayerWithControlsPanel(ContextDescriptor cd, VideoPanel videoPanel, boolean enableDetach) {
        super(new BorderLayout());
        this.cd = cd;

        // create playing panel
        videoPlayerPanel = UIName.set(new VideoPlayerPanel(cd, null, this::videoPlayerCreated) {
            @Override
            protected void onError() {
                super.onError();
                setPlaying(false);
            }
        }, "AbstractVideoPanel.1");
        add(videoPlayerPanel, BorderLayout.CENTER);

        // create controls
        controlsPanel = new VideoControlPanel(cd, videoPanel, videoPlayerPanel, enableDetach);
        // initially hide controls
        controlsPanel.setVisible(false);
        add(controlsPanel, BorderLayout.SOUTH);

        // add volume listeners
        cd.addListener(VIDEO_VOLUME_KEY, key -> videoPlayerPanel.setVolume(VIDEO_VOLUME_KEY.getValue(cd)));
        cd.addListener(VIDEO_VOLUME_KEY, key -> notifyVolumeChanged());
        // The overall volume is applied to the control only and is not written to VIDEO_VOLUME_KEY
        // here; null values are skipped.
        cd.addListener(OverallVolume.VOLUME_KEY, key -> {
            Integer overallVolume = OverallVolume.VOLUME_KEY.getValue(cd);
            if (overallVolume != null)
                controlsPanel.setVolume(overallVolume);
        });
        cd.addListener(VIDEO_VOLUME_KEY, key -> {
            Integer overallVolume = VIDEO_VOLUME_KEY.getValue(cd);
            if (overallVolume != null)
                controlsPanel.setVolume(overallVolume);
        });

        // Stops when the context signals that streams are stopping; stop itself returns early if
        // nothing is playing.
        cd.addListener(StopStreamsProperty.KEY, key -> {
            if (StopStreamsProperty.KEY.isStopping(cd)) {
                stop();
            }
        });
    }

    public void setIcon(Icon icon) {
        videoPlayerPanel.setIcon(icon);
    }

    public void setIconComponent(JComponent iconComponent) {
        videoPlayerPanel.setIconComponent(iconComponent);
    }

    public void clearPlayerPanel() {
        videoPlayerPanel.clear();
    }

    public boolean isPlayerLoaded() {
        return videoPlayerPanel.isVideoPlayerLoaded();
    }

    @NotNull
    public ClosedCaptionsListener getClosedCaptionsListener() {
        return videoPlayerPanel.getClosedCaptionsListener();
    }

    public void setPlayerPreferredSize(Dimension size) {
        videoPlayerPanel.setPreferredSize(size);
    }

    public void layoutControls(VideoControlPanel.Layout layout) {
        controlsPanel.layoutControls(layout);
    }

    /**
     * Shows or hides control panel
     *
     * @param visible shows panel if true and hides if false
     */
    public void showControlPanel(boolean visible) {
        controlsVisible = visible;
        // Controls appear only when they were requested and the player has loaded;
        // showControlPanel(true) before loading keeps them hidden until videoPlayerCreated(true)
        // runs.
        controlsPanel.setVisible(visible && videoPlayerPanel.isVideoPlayerLoaded());
    }

    private void videoPlayerCreated(boolean success) {
        // Deferred through Threads.invokeLater; a failed load keeps the controls hidden whatever
        // was requested.
        Threads.invokeLater(() -> controlsPanel.setVisible(controlsVisible && success));
    }

    private void notifyVolumeChanged() {
        // Volume changes are reported only during playback.
        if (playing) {
            reportAction(TvPanelAction.VOLUME_CHANGED);
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        controlsPanel.updatePlayStopButton(this.playing);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void playVideo(String flv, String netConnection) {
        playVideo(flv, netConnection, null, null);
    }

    public void playVideo(String flv, String netConnection, String overlay) {
        playVideo(flv, netConnection, overlay, null);
    }

    public void playVideo(String flv, String netConnection, String overlay,
        VideoEndedCallback videoEndedCallback)
    {
        // A call while already playing is ignored. Other streams in the context are told to stop
        // first; playing is still false at that point, so if this panel's own stop-streams
        // listener fires, stop returns without stopping.
        if (!playing) {
            StopStreamsProperty.KEY.stop(cd);
            setPlaying(true);
            reportAction(TvPanelAction.PLAY);
            videoPlayerPanel.playVideo(flv, netConnection, overlay, videoEndedCallback);
        }
    }

    public void stop() {
        // Returning when not playing keeps STOP from being reported for a stream that was never
        // started or was already stopped.
        if (!playing) {
            return;
        }
        setPlaying(false);
        if (videoPlayerPanel != null) {
            videoPlayerPanel.clear();
        }
        reportAction(TvPanelAction.STOP);
    }

    public void setVolume(int volume) {
        controlsPanel.setVolume(volume);
    }

    public int getVolume() {
        return controlsPanel.getVolume();
    }

    public void setErrorState() {
        videoPlayerPanel.setErrorState();
    }

    private void onLoadingState() {
        if (videoPlayerPanel != null) {
            videoPlayerPanel.getInfoPanel().setRegularText(Constants.LOADING);
        }
    }

    public void reportAction(TvPanelAction action) {
        // The action's command string becomes the event's action command for the listeners
        // registered on this panel.
        fireActionListeners(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action.getCommand()));
    }

    @Override
    public void removeNotify() {
        // Playback ends when the panel leaves the component hierarchy.
        super.removeNotify();
        if (playing) {
            reportAction(TvPanelAction.STOP);
        }
        stop();
    }
}
