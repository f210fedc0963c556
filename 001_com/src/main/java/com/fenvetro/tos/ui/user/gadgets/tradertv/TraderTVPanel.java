/*
 * Shows a live or scheduled TV stream in a Swing panel and keeps the chosen stream and volume in
 * layout preferences. The constructor binds a context and builds the video panel, stream selector,
 * updater and schedule. play() then either starts the schedule, runs a disclaimer check first, or
 * updates the stream directly, and streamUpdated or onNextItem pass the resulting values to the
 * video panel. For FUTURES_NOW_STREAM the schedule's mode switches between live playback and a
 * timed playlist that arrives through the PlaylistListener callbacks. A static flag read from
 * global parameters is shared by all instances and picks the stream family that resolve and
 * isPermitted consult.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.jnlp.utils.OsTypeProvider;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.reporters.TvPanelAction;
import com.fenvetro.tos.analytics.reporters.TvPanelReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.futuresnow.FuturesNowTimeFrame;
import com.fenvetro.tos.enums.CNBCMode;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.modernui.panel.ListenableJPanel;
import com.fenvetro.tos.ui.dialog.DialogBuilder;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.tradertv.futuresnow.FuturesNowSchedule;
import com.fenvetro.tos.ui.user.gadgets.tradertv.futuresnow.FuturesNowScheduleListener;
import com.fenvetro.tos.ui.user.gadgets.tradertv.futuresnow.Mode;
import com.fenvetro.tos.ui.user.gadgets.video.VideoPlayerFactory;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.VolumeControl;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The <code>TraderTVPanel</code> is swing GUI widget that is responsible for displaying TraderTV airflow
 */
public class TraderTVPanel extends ListenableJPanel implements ConfigurableLayout, TraderTVPlaylist.PlaylistListener, VideoPanel
{
    /**
     * Localized with an English fallback and used as the detached window's title in
     * setupDetachedFrame.
     */
    private static final String DETACHED_FRAME_TITLE = LocalizerHook.getString_u(
        "userbase.gadgets.tradertv.TraderTVPanel.DetachedFrameTitle", "Trader TV");
    private static final int DEFAULT_VOLUME_LEVEL = 100;
    @NonNls
    private static final String LAYOUT_NAME = "TRADER_TV_VIDEO_PANEL";

    /**
     * Persisted volume; a layout with no stored value gets DEFAULT_VOLUME_LEVEL, which is 100.
     */
    @NonNls
    private static final Node<Integer> TRADER_TV_VOLUME_LEVEL = Node.ofInteger("VOLUME_LEVEL", DEFAULT_VOLUME_LEVEL);
    /**
     * An instance field rather than a static one because decoding calls this::resolve, which needs
     * this panel's context; its default is set in the constructor once that context exists.
     */
    @NonNls
    private final Node<TVStreamDescriptor> traderTvStreamName = Node.withCodecs("STREAM_NAME", TVStreamDescriptor::getStreamName, this::resolve);
    
    protected static final Logging log = Logging.getLogging(TraderTVPanel.class);
    
    private final ContextDescriptor cd;
    
    private final VideoPlayerWithControlsPanel videoPanel;
    
    private final FuturesNowSchedule futuresNowSchedule;
    private final FuturesNowPlaylistUpdater futuresNowPlaylistUpdater;
    private TraderTVPlaylist futuresNowPlaylist;

    private final TVStreamUpdater streamUpdater;
    private TVStreamDescriptor tvStreamDescriptor;
    private final StreamSelector streamSelector;
    
    private final AWTEventListener keyListener;
    /**
     * Static, so every panel shares it; each constructor overwrites it from global parameters, and
     * the static isPermitted reads whatever the most recently constructed panel stored.
     */
    private static boolean useSchwabNetwork;
    
    /**
     * Creates new <code>TraderTVPanel</code> for streaming video.
     */
    public TraderTVPanel(ContextDescriptor parentCd, boolean isDetached, String streamName) {
    	// The delegated constructor has already set the default stream; this replaces it with the
    	// named one, and resolve falls back to the default when nothing matches.
    	this(parentCd, isDetached);
        doSetStream(resolve(streamName));
    }
    
    public TraderTVPanel(ContextDescriptor parentCd, boolean isDetached) {
        super(new BorderLayout());
        // The bound context must exist first, since every later step reads global parameters or
        // the passport from it.
        cd = ConfigurationPoint.bind(parentCd, this);
        // Set before any stream is resolved, because resolve and isPermitted branch on it.
        useSchwabNetwork = GlobalParametersProperty.getGlobalParameters(cd).getEnableSchwabNetworkTv();
        traderTvStreamName.setDefValue(StreamSelector.getDefaultStream(cd));
        streamSelector = new StreamSelector(cd, this);
        tvStreamDescriptor = StreamSelector.getDefaultStream(cd);
        videoPanel = new VideoPlayerWithControlsPanel(cd, this, !isDetached);
        streamUpdater = new TVStreamUpdater(this);
        futuresNowPlaylistUpdater = new FuturesNowPlaylistUpdater(cd, this);
        futuresNowSchedule = new FuturesNowSchedule(cd, getFuturesNowScheduleTimeFrames(), new TraderTVFuturesNowScheduleListener());
        // Rebuilds the schedule's frames whenever global parameters change, so a new schedule
        // takes effect without recreating the panel.
        cd.addListener(GlobalParametersProperty.KEY, key -> futuresNowSchedule.setFrames(getFuturesNowScheduleTimeFrames()));
        videoPanel.setIcon(tvStreamDescriptor.getIcon());
        // A double-click toggles the maximized bits of the active detached frame, but only for a
        // detached panel whose frame is resizable.
        videoPanel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && isDetached) {
					int state = Objects.requireNonNull(DetachedVideoPlayerFrame.getActiveFrame()).getExtendedState();
					if (DetachedVideoPlayerFrame.getActiveFrame().isResizable()) {
						// Masking out only MAXIMIZED_BOTH leaves the frame's other state bits as
						// they were.
						if ((state & Frame.MAXIMIZED_BOTH) != 0) {
							DetachedVideoPlayerFrame.getActiveFrame().setExtendedState(state & ~Frame.MAXIMIZED_BOTH);
						} else {
							DetachedVideoPlayerFrame.getActiveFrame().setExtendedState(state | Frame.MAXIMIZED_BOTH);
						}
					}
				}
			}
        	
        });
        
        // Registered with the default toolkit, so it receives key events from every window and not
        // just this panel; Escape only takes a detached, resizable frame out of its maximized
        // state.
        keyListener = event -> {
			if (event instanceof KeyEvent) {
				KeyEvent keyEvent = (KeyEvent) event;
				if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
					if (DetachedVideoPlayerFrame.getActiveFrame() != null) {
						int state = Objects.requireNonNull(DetachedVideoPlayerFrame.getActiveFrame()).getExtendedState();
						if (isDetached && DetachedVideoPlayerFrame.getActiveFrame().isResizable()) {
							if ((state & Frame.MAXIMIZED_BOTH) != 0) {
								DetachedVideoPlayerFrame.getActiveFrame()
										.setExtendedState(state & ~Frame.MAXIMIZED_BOTH);
							}
						}

					}
				}
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(keyListener, AWTEvent.KEY_EVENT_MASK);
	
        add(videoPanel, BorderLayout.CENTER);
        // The video panel calls placeControls back with its own controls, so this class decides
        // how they are arranged.
        videoPanel.layoutControls(this::placeControls);

        new TvPanelReporter(cd).listen(this);
    }

    /**
     * Each control gets a right inset of 1, except the last one in the right group, which gets
     * 0.7; without a detach button the subtitles selector is last. The play, volume and stream
     * controls fill the center group, and subtitles plus the optional detach button are
     * right-aligned in the east.
     */
    public void placeControls(JPanel canvas, JButton playStop, VolumeControl volumeControl, SubtitlesSelector subtitlesSelector, JButton detachButton) {
        playStop.setBorder(new SeahorseEmptyBorder(0, 0.7f, 0, 1));
        volumeControl.setBorder(new SeahorseEmptyBorder(0, 0, 0, 1));
        streamSelector.setBorder(new SeahorseEmptyBorder(0, 0, 0, 1));
        if (detachButton == null) {
            subtitlesSelector.setBorder(new SeahorseEmptyBorder(0, 0, 0, 0.7f));
        } else {
            subtitlesSelector.setBorder(new SeahorseEmptyBorder(0, 0, 0, 1));
            detachButton.setBorder(new SeahorseEmptyBorder(0, 0, 0, 0.7f));
        }

        canvas.setLayout(new BorderLayout());
        JPanel left = new JPanel(new OneLineFlowLayout(true));
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        left.add(playStop);
        left.add(volumeControl);
        left.add(streamSelector);
        right.add(subtitlesSelector);
        if (detachButton != null) {
            right.add(detachButton);
        }
        canvas.add(left, BorderLayout.CENTER);
        canvas.add(right, BorderLayout.EAST);
    }
    
    /**
     * Re-read from global parameters on each call; an empty collection yields an empty array.
     */
    private FuturesNowTimeFrame[] getFuturesNowScheduleTimeFrames() {
        Collection<FuturesNowTimeFrame> nowSchedule = GlobalParametersProperty.getGlobalParameters(cd).getFuturesNowSchedule();
        return nowSchedule.toArray(new FuturesNowTimeFrame[nowSchedule.size()]);
    }
    
    /**
     * Checks whether a user has permission to show traderTV gadget.
     * @param cd the context descriptor
     * @return <code>true</code> if a user has permission to show traderTV, otherwise <code>false</code>
     */
    public static boolean isPermitted(ContextDescriptor cd) {
        // A missing video backend, or an operating system other than Windows or macOS, rules the
        // gadget out before the passport is consulted.
        if (VideoPlayerFactory.getVlcStatus() == VideoPlayerFactory.VlcAvailabilityStatus.NOT_AVAILABLE) {
            return false;
        }

        OsType currentOsType = OsTypeProvider.INSTANCE.getCurrentOsType();
        if (currentOsType != OsType.WINDOWS && currentOsType != OsType.MAC) {
            return false;
        }

        UserPassport passport = UserPassportProperty.lookup(cd);
        CNBCMode cnbcMode = GlobalParametersProperty.getGlobalParameters(cd).getCNBCMode();
        boolean cnbcPermission = UserPassport.hasWatchCNBCVideoPermission(cnbcMode, passport);
        // Permission for either stream family is enough; the shared static flag decides which
        // second family is checked.
        boolean tdaTvPermission;
        if (useSchwabNetwork) {
        	tdaTvPermission = SchwabTVStream.userHasPermission(passport);
        } else {
        	tdaTvPermission = TdaTvStream.userHasPermission(passport);
        }
        return cnbcPermission || tdaTvPermission;
    }

    /**
     * Stores the descriptor so that getFlvValue, getNetConnectionValue and getOverlayText derive
     * their values from it.
     */
    public void streamUpdated(@NotNull final TVStreamDescriptor tvStreamDescriptor, VideoEndedCallback videoEndedCallback) {
        this.tvStreamDescriptor = tvStreamDescriptor;
        videoPanel.playVideo(getFlvValue(), getNetConnectionValue(), getOverlayText(), videoEndedCallback);
    }

    /**
     * Only the scheduled stream gets an overlay: the UI name of the schedule's current mode, or
     * null when the schedule has no mode.
     */
    private String getOverlayText() {
        if (tvStreamDescriptor == CNBCStream.FUTURES_NOW_STREAM) {
            Mode mode = futuresNowSchedule.getMode();
            return mode == null ? null : mode.getUIName();
        }
        return null;
    }


    /**
     * Logs on the calling thread but defers the UI reset to invokeLater, where the descriptor's
     * URL is cleared before playback stops and the error state is shown.
     */
    void doCatch(@NonNls String message, Throwable cause) {
        log.error(message, cause);

        Threads.invokeLater(() -> {
            tvStreamDescriptor.setUrl(null);
            stop();
            videoPanel.setErrorState();
        });
    }


    @Override
    public void setupDetachedFrame(DetachedFrame frame) {
        frame.setTitle(DETACHED_FRAME_TITLE);
        frame.setContentLayoutName(LAYOUT_NAME);
    }
    
    @Override
	@NonNls
    public TraderTVPanel detachComponent(ContextDescriptor detachedCD) {
        // Built with isDetached true, so the new panel reacts to double-click and Escape on its
        // own frame.
        TraderTVPanel detachedPanel = UIName.set(new TraderTVPanel(detachedCD, true), "TraderTVPanel.2");
        // copy the current configuration to the detached panel
        LayoutPreferences preferences = new LayoutPreferences();
        // The configuration is copied through a temporary preferences object, the same path that
        // saving and loading a layout use.
        storeConfiguration(preferences);
        detachedPanel.loadConfiguration(preferences);
        // Volume is also copied directly, because loadConfiguration sets it only after the backend
        // loads asynchronously, and not at all without permission.
        detachedPanel.videoPanel.setVolume(videoPanel.getVolume());
        // Playback moves rather than being duplicated: this panel stops before the detached one
        // starts.
        if (isPlaying()) {
            stop();
            detachedPanel.play();
        }
        reportAction(TvPanelAction.DETACH);
        return detachedPanel;
    }
    
    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    public void loadConfiguration(Preferences node) {
        // Without permission the stored stream and volume are ignored, and the panel keeps the
        // defaults it got at construction.
        if (!isPermitted(cd)) {
            /* user no longer has permission to watch traderTV */
            return;
        }
        // Stream and volume are applied only inside the callback and only when loading succeeded;
        // a failed load leaves the current values in place.
        VideoPlayerFactory.loadVlc(loadedSuccessfully -> {
            if (loadedSuccessfully) {
                // Decoding goes through resolve, so an unknown or unpermitted stored name falls
                // back to the default stream.
                doSetStream(node.get(traderTvStreamName));
                videoPanel.setVolume(node.get(TRADER_TV_VOLUME_LEVEL));
            }
        });
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(traderTvStreamName, tvStreamDescriptor);
        node.put(TRADER_TV_VOLUME_LEVEL, videoPanel.getVolume());
    }
    
    /**
     * Lookup order: the first stream family by name, then, if the passport allows it, the family
     * chosen by the static flag, and finally the context's default stream; an empty or unknown
     * name therefore yields the default.
     */
    private TVStreamDescriptor resolve(String streamName) {
        TVStreamDescriptor stream = CNBCStream.getStream(streamName);
        if (stream == null && isTdaTvAllowed()) {
        	if (useSchwabNetwork) {
        		stream = SchwabTVStream.getStream(streamName);
        	} else {
        		stream = TdaTvStream.getStream(streamName);
        	}
        }
        if (stream == null) {
        	stream = StreamSelector.getDefaultStream(cd);
        }
        return stream;
    }
    
    private boolean isTdaTvAllowed() {
        return TdaTvStream.userHasPermission(UserPassportProperty.lookup(cd));
    }

    @Override
    public void removeNotify() {
        // Stopping when the panel leaves the component hierarchy ends playback, the schedule and
        // the global key listener.
        super.removeNotify();
        stop();
    }

    public void onUserSelectStream(final TVStreamDescriptor selectedStream) {
        // stop must run while the old descriptor is still set, because the schedule and playlist
        // cleanup only happens when the current stream is FUTURES_NOW_STREAM.
        stop();
        doSetStream(selectedStream);
        play();
        reportAction(TvPanelAction.PLAY);
    }

    @Override
    public boolean isPlaying() {
        return videoPanel.isPlaying();
    }

    @Override
    public void play() {
        // Nothing plays directly for the scheduled stream: the content is cleared, and the
        // schedule's listener then chooses live or playlist playback.
        if (tvStreamDescriptor == CNBCStream.FUTURES_NOW_STREAM) {
            streamUpdater.clearStream(); // clear content until schedule would be recalculated and playlist updated
            futuresNowSchedule.start();
        } else if (tvStreamDescriptor instanceof TastyTradeStream) {
            // Deferred to invokeLater because it may show a confirmation dialog; the stream is
            // updated only if the disclaimer is confirmed.
            Threads.invokeLater(() -> {
                if (checkTastyTradeDisclaimerConfirmed()) {
                    streamUpdater.updateStream(tvStreamDescriptor);
                }
            });
        } else {
            streamUpdater.updateStream(tvStreamDescriptor);
        }
    }

    @Override
    public void playStop() {
        if (videoPanel.isPlaying()) {
            stop();
        } else {
            play();
        }
    }

    public int getVolume() {
        return videoPanel.getVolume();
    }

    public void setVolume(int volume) {
        videoPanel.setVolume(volume);
    }

    @Override
    public void reportAction(TvPanelAction action) {
        // When a detached window closes during playback, a STOP event is dispatched first, and
        // then a rule matching STOP commands is added to the context's reporter, if there is one.
        // Because the rule is added after dispatch, only later STOP events match it.
        if (action == TvPanelAction.CLOSE_DETACHED && videoPanel.isPlaying()) {
            fireActionListeners(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, TvPanelAction.STOP.getCommand()));
            TvPanelReporter tvPanelReporter = TvPanelReporter.KEY.getValue(cd);
            if (tvPanelReporter != null) {
                tvPanelReporter.addIgnoreRule(
                    (component, event) -> TvPanelAction.STOP.getCommand().equals(event.getActionCommand()));
            }
        }
        fireActionListeners(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action.getCommand()));
    }

    @Override
    public void stop() {
        // The schedule and playlist cleanup applies only to the scheduled stream, while the key
        // listener is removed on every stop.
        if (tvStreamDescriptor == CNBCStream.FUTURES_NOW_STREAM) {
            futuresNowSchedule.stop();
            stopFuturesNowPlaylist();
        }
        videoPanel.stop();
        Toolkit.getDefaultToolkit().removeAWTEventListener(keyListener);
    }

    private void stopFuturesNowPlaylist() {
        if (futuresNowPlaylist != null) {
            futuresNowPlaylist.stop();
        }
    }

    public TVStreamDescriptor getTvStreamDescriptor() {
        return tvStreamDescriptor;
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }
    
    @NonNls
    private void doSetStream(final TVStreamDescriptor tvStreamDescriptor) {
        log.debug("TraderTVPanel.doSetStream " + tvStreamDescriptor);
        this.tvStreamDescriptor = tvStreamDescriptor;
        streamSelector.setStream(tvStreamDescriptor);
        videoPanel.setIcon(tvStreamDescriptor.getIcon());
    }

    private boolean checkTastyTradeDisclaimerConfirmed() {
        // Confirmation is read from a class-level holder, so an already stored confirmation skips
        // the dialog.
        if (TastyTradeConfirmationHolder.isConfirmed()) {
            return true;
        }
        DialogBuilder.createDialog(DialogBuilder.DialogType.CONFIRM, TastyTradeConfirmationHolder.DISCLAIMER_TEXT)
            .animated(true)
            .options(0, TastyTradeConfirmationHolder.OPTIONS, TastyTradeConfirmationHolder.CONTINUE_OPTION)
            .placeUnder(DialogBuilder.windowHeader(cd))
            .show(result -> TastyTradeConfirmationHolder.setConfirmed(result == 0));
        return TastyTradeConfirmationHolder.isConfirmed();
    }
    
    /**
     * Gets flv for current @tvStreamDescriptor.
     * @return flv
     */
    private String getFlvValue() {
        // The three live stream types return the whole URL, and the disclaimer-gated type returns
        // only the part after the last '/'. For example, a/b/clip gives clip here, while
        // getNetConnectionValue gives a/b/. Any other type gives an empty string.
        String url = tvStreamDescriptor.getUrl();
        if (tvStreamDescriptor instanceof CNBCStream ||
        		tvStreamDescriptor instanceof TdaTvStream ||
        		tvStreamDescriptor instanceof SchwabTVStream) {
            return url;
        } else if (tvStreamDescriptor instanceof TastyTradeStream) {
            int lastIndexOfSeparator = url.lastIndexOf('/');
            return url.substring(lastIndexOfSeparator + 1);
        }
        return "";
    }

    private String getNetConnectionValue() {
        if (tvStreamDescriptor instanceof TastyTradeStream) {
            String rawUrlString = tvStreamDescriptor.getUrl();
            // A URL without '/' gives index -1, so this returns an empty string while getFlvValue
            // returns the whole URL.
            int lastIndexOfSeparator = rawUrlString.lastIndexOf('/');
            return rawUrlString.substring(0, lastIndexOfSeparator + 1);
        }
        return "";
    }

    /**
     * LIVE stops any playlist and plays the live stream; ONDEMAND requests a new playlist, which
     * arrives through onPlaylistUpdateSuccess or onPlaylistUpdateFailure. Other modes do nothing.
     */
    private class TraderTVFuturesNowScheduleListener implements FuturesNowScheduleListener {
        @Override
        public void setMode(Mode newMode) {
            switch (newMode) {
                case LIVE:
                    stopFuturesNowPlaylist();
                    play();
                    break;
                case ONDEMAND:
                    futuresNowPlaylistUpdater.updatePlaylist();
                    break;
            }
        }
    }

    @Override
    public void onPlaylistUpdateSuccess(TraderTVPlaylist playlist) {
        this.futuresNowPlaylist = playlist;
        // The playlist may arrive after the user has switched streams or the mode has changed, so
        // it starts only while both conditions still hold; it is stored either way.
        if (tvStreamDescriptor == CNBCStream.FUTURES_NOW_STREAM && futuresNowSchedule.getMode() == Mode.ONDEMAND) {
            futuresNowPlaylist.play();
        }
    }

    @Override
    @NonNls
    public void onPlaylistUpdateFailure(String message, Throwable cause) {
        // On failure a previously received playlist is reused, so on-demand playback continues;
        // the error state is shown only when no playlist has ever been received.
        if (futuresNowPlaylist != null) {
            onPlaylistUpdateSuccess(futuresNowPlaylist);
        } else {
            doCatch("Failed to update FuturesNow playlist. Reason:\n" + message, cause);
        }
    }

    @Override
    public void onNextItem(VideoPlaylistItem item) {
        // Each item supplies its own connection and file values, while the overlay still follows
        // the schedule mode.
        ArchivedVideoItem videoItem = item.getVideoItem();
        videoPanel.playVideo(videoItem.getFlvValue(), videoItem.getNetConnectionValue(), getOverlayText());
    }
}
