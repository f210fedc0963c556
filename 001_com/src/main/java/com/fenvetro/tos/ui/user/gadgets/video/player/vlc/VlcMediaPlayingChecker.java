/*
 * Watches the player state by polling it on a repeating timer once an event arrives. Each event
 * starts the timer, and each tick reads the state from the provider. Playing resets the backoff;
 * Ended or Error hands a video-ended report to the backoff executor. Any state that is neither
 * active nor failed stops polling, while Opening and Buffering keep it going.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.user.gadgets.tradertv.VideoEndedCallback;
import com.fenvetro.tos.util.BackoffExecutor;
import com.sun.jna.Pointer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NonNls;

/**
 * Monitors the media player state and reports the end of the video when an ended or error state is detected.
 */
class VlcMediaPlayingChecker implements EventCallback {
    @NonNls
    private static final Logging log = Logging.getLogging(VlcMediaPlayingChecker.class);

    /**
     * Polling continues while the state is one of these.
     */
    private static final Collection<Integer> ACTIVE_STATES = Arrays.asList
        (VlcPlayerState.libvlc_Opening.intValue(), VlcPlayerState.libvlc_Buffering.intValue(),
            VlcPlayerState.libvlc_Playing.intValue());
    private static final Collection<Integer> BAD_STATES = Arrays.asList
        (VlcPlayerState.libvlc_Ended.intValue(), VlcPlayerState.libvlc_Error.intValue());
    private final VideoEndedCallback videoEndedCallback;
    private final VlcPlayerStateProvider stateProvider;
    private final BackoffExecutor backoffExecutor =
        new BackoffExecutor(1, 1, 1, 3, 3, 3, 10, 10, 10, 30);
    private Timer tvStreamMonitoringTimer;

    public VlcMediaPlayingChecker(VideoEndedCallback videoEndedCallback, VlcPlayerStateProvider stateProvider) {
        this.videoEndedCallback = videoEndedCallback;
        this.stateProvider = stateProvider;
    }

    @Override
    public void callback(VlcEvent event, Pointer userData) {
        // The timer is created lazily on the first event and then reused, so repeated events call
        // start on the same timer.
        Threads.invokeLater(() -> {
            if (tvStreamMonitoringTimer == null) {
                tvStreamMonitoringTimer = Threads.createTimer(1000, new TvStreamMonitoringActionListener());
            }
            tvStreamMonitoringTimer.start();
        });
    }

    public void resetErrors() {
        backoffExecutor.reset();
    }

    private class TvStreamMonitoringActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            int stateId = stateProvider.getState();
            if (stateId != VlcPlayerState.libvlc_Playing.intValue()) {
                log.debug("VlcMediaPlayingChecker: TvState=" + stateId);
                // The report goes through the backoff executor instead of running directly on each
                // tick.
                if (BAD_STATES.contains(stateId)) {
                    backoffExecutor.execute(() -> {
                        log.debug("videoEndedCallback.processVideoEnded()");
                        videoEndedCallback.processVideoEnded();
                    });
                } else if (!ACTIVE_STATES.contains(stateId)) {
                    log.debug("tvStreamMonitoringTimer.stop()");
                    tvStreamMonitoringTimer.stop();
                }
            } else {
                // Reaching Playing clears the backoff, so a later failure is handled as a first
                // one.
                resetErrors();
            }
        }
    }
}
