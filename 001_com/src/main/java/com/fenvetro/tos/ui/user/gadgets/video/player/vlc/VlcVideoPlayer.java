/*
 * Wraps one libvlc media player, created in the constructor, and forwards playback, volume, mute
 * and subtitle-track calls to it through the LibVlc binding. playMedia goes through setMedia,
 * which releases the previous media, creates a new one from the location and attaches it, then
 * hands control to the inner SubtitlesModel to add media options before play starts.
 * SubtitlesModel receives closed-caption files for the current caption id. When a readable file
 * arrives after playback began, and subtitles are enabled, it stops the player, adds a sub-file
 * option, plays again and seeks back to the old position. release destroys the native objects at
 * most once.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.user.centrals.news.ClosedCaptionsListener;
import com.fenvetro.tos.ui.user.gadgets.tradertv.VideoEndedCallback;
import com.fenvetro.tos.ui.user.gadgets.video.SubtitlesTrack;
import com.fenvetro.tos.ui.user.gadgets.video.VideoPlayer;
import com.fenvetro.tos.ui.user.gadgets.video.VideoPlayerListener;
import com.sun.jna.Pointer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public abstract class VlcVideoPlayer implements VideoPlayer, VlcPlayerStateProvider {
    private static final Logging log = Logging.getLogging(VlcVideoPlayer.class);

    /**
     * Filled with the absolute path of the loaded captions file and added as a media option, for
     * example "sub-file=/tmp/cc.srt".
     */
    private static final String SUBTITLES_ARGUMENT_TEMPLATE = "sub-file=%s";
    /**
     * Added to every new media in mediaInitialized, ahead of any sub-file option.
     */
    private static final String NO_SUB_AUTODETECT_FILE_ARGUMENT = "no-sub-autodetect-file";
    /**
     * getPrimarySubtitles picks the first track whose name contains this text.
     */
    private static final String SUBTITLES_TRACK_NAME_MARKER = "1";
    /**
     * No-op failure action for the one-argument checkSubtitlesFile.
     */
    private static final Runnable EMPTY_RUNNABLE = () -> {};

    /**
     * Flipped by the first release call, so destroyInstance runs once even when release is called
     * repeatedly or from several threads.
     */
    private final AtomicBoolean released = new AtomicBoolean();
    /**
     * Each listener gets stopPlaying from stop and startPlaying from firePlayEvent.
     */
    private final List<VideoPlayerListener> listeners = new LinkedList<>();
    /**
     * Read once per player; Boolean.getBoolean is true only when the system property equals
     * "true", ignoring case.
     */
    private final boolean logMediaUrl = Boolean.getBoolean("log.media.url");
    private final SubtitlesModel subtitlesModel = new SubtitlesModel();

    protected final LibVlc libvlc;
    protected final Instance instance;

    /**
     * Null when libvlc could not create the player; isInitialized reports exactly this.
     */
    @Nullable
    protected final NativePlayer mediaPlayerInstance;

    /**
     * Created by the first setVideoEndedCallback call and kept for the player's lifetime.
     */
    private VlcMediaPlayingChecker vlcMediaPlayingChecker;
    /**
     * Current media; replaced and released by setMedia, released again by destroyInstance, and
     * read by SubtitlesModel for options and replay checks.
     */
    protected Media mediaInstance;

    protected VlcVideoPlayer(LibVlc libvlc, Instance instance) {
        this.libvlc = libvlc;
        this.instance = instance;
        this.mediaPlayerInstance = libvlc.libvlc_media_player_new(instance);
    }

    @Override
    public boolean isInitialized() {
        return mediaPlayerInstance != null;
    }

    @Override
    public void mute() {
        libvlc.libvlc_audio_toggle_mute(mediaPlayerInstance);
    }

    @Override
    public void stop() {
        libvlc.libvlc_media_player_stop(mediaPlayerInstance);
        listeners.forEach(VideoPlayerListener::stopPlaying);
        subtitlesModel.stop();
    }

    @Override
    public void pause() {
        libvlc.libvlc_media_player_pause(mediaPlayerInstance);
    }

    @Override
    public void mute(boolean mute) {
        libvlc.libvlc_audio_set_mute(mediaPlayerInstance, mute ? 1 : 0);
    }

    @Override
    public boolean isMute() {
        return libvlc.libvlc_audio_get_mute(mediaPlayerInstance) != 0;
    }

    @Override
    public int getVolume() {
        return libvlc.libvlc_audio_get_volume(mediaPlayerInstance);
    }

    @Override
    public void setVolume(int volume) {
        libvlc.libvlc_audio_set_volume(mediaPlayerInstance, volume);
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayerInstance == null) {
            return false;
        }

        // libvlc returns 1 while playing, so any other value counts as not playing.
        return libvlc.libvlc_media_player_is_playing(mediaPlayerInstance) == 1;
    }

    @Override
    public int getState() {
        // Reports the state of the current media, not of the player.
        return libvlc.libvlc_media_get_state(mediaInstance);
    }

    /**
     * Attaches the callback to the player's event manager; a non-zero libvlc result is logged with
     * the event's number and name and returned unchanged.
     */
    private int addEventCallback(VlcEventEnum eventType, EventCallback eventCallback) {
        Pointer playerEventManager = libvlc.libvlc_media_player_event_manager(mediaPlayerInstance);
        int result = libvlc.libvlc_event_attach(playerEventManager, eventType.intValue(), eventCallback, null);
        if (result != 0) {
            log.error("addEventCallback failed: " + eventType.intValue() + ":" + getEventTypeName(eventType.intValue()));
        }
        return result;
    }

    @Override
    public void setVideoEndedCallback(VideoEndedCallback videoEndedCallback) {
        // Only the first callback is registered; later calls are ignored, so the checker keeps the
        // first VideoEndedCallback.
        if (vlcMediaPlayingChecker == null) {
            vlcMediaPlayingChecker = new VlcMediaPlayingChecker(videoEndedCallback, this);
            addEventCallback(VlcEventEnum.libvlc_MediaPlayerPlaying, vlcMediaPlayingChecker);
        }
    }

    private String getEventTypeName(int eventType) {
        return libvlc.libvlc_event_type_name(eventType);
    }

    /**
     * Subclass hook run before each play and playMedia; the subtitles replay calls libvlc play
     * directly and skips it.
     */
    protected void onBeforePlay() {
    }

    @Override
    public void play() {
        onBeforePlay();

        libvlc.libvlc_media_player_play(mediaPlayerInstance);
    }

    /**
     * Sets media object
     * @param media the media to set
     * @return               true if media object was created successfully; false otherwise
     */
    protected boolean setMedia(String media) {
        // The old media is released before the new one is created so its native reference is not
        // kept alive.
        if (mediaInstance != null) {
            libvlc.libvlc_media_release(mediaInstance);
            mediaInstance = null;
        }
        // A null result leaves mediaInstance null, skips attaching and makes the method return
        // false.
        mediaInstance = libvlc.libvlc_media_new_location(instance, media);
        if (mediaInstance != null) {
            libvlc.libvlc_media_player_set_media(mediaPlayerInstance, mediaInstance);
            // Runs only after the new media is attached, so its options go onto the media about to
            // play.
            subtitlesModel.mediaInitialized();
        }

        return mediaInstance != null;
    }

    @Override
    public boolean playMedia(String url) {
        if (logMediaUrl) {
            log.debug("playing media: " + url);
        }
        // play runs only when a media object was created; otherwise nothing starts and false is
        // returned.
        if (setMedia(url)) {
            play();
            return true;
        }
        return false;
    }

    /**
     * Destroys native instance of media and media player objects to allow release their resources.
     * Invoked once from {@link #release()}.
     */
    protected void destroyInstance() {
        // Both checks allow release on a player whose creation or media creation failed.
        if (mediaInstance != null) {
            libvlc.libvlc_media_release(mediaInstance);
        }
        if (mediaPlayerInstance != null) {
            libvlc.libvlc_media_player_release(mediaPlayerInstance);
        }
    }

    @Override
    public final void release() {
        // compareAndSet succeeds for exactly one caller, so later calls do nothing.
        if (released.compareAndSet(false, true)) {
            destroyInstance();
        }
    }

    @Override
    public void addListener(VideoPlayerListener listener) {
        listeners.add(listener);
    }

    protected void firePlayEvent() {
        listeners.forEach(VideoPlayerListener::startPlaying);
    }

    @Override
    @NotNull
    public List<SubtitlesTrack> getSubtitles() {
        return getSubtitles(true);
    }

    @Override
    @Nullable
    public SubtitlesTrack getPrimarySubtitles() {
        return getPrimarySubtitles(true);
    }

    @Override
    public boolean subtitlesAvailable() {
        return subtitlesModel.subtitlesAvailable();
    }

    @Override
    public boolean setSubtitles(int id) {
        // Without a native player no track can be selected, so the call reports failure.
        if (mediaPlayerInstance == null) {
            return false;
        }

        // libvlc returns 0 on success; any other result is reported as false.
        int result = libvlc.libvlc_video_set_spu(mediaPlayerInstance, id);

        return result == 0;
    }

    /**
     * Invoked when subtitles to be enabled or disabled.
     * @param subtitlesEnabled is true if subtitles should be enabled, false otherwise
     */
    @Override
    public void setSubtitlesEnabled(boolean subtitlesEnabled) {
        subtitlesModel.setSubtitlesEnabled(subtitlesEnabled);
    }

    @Override
    @NotNull
    public ClosedCaptionsListener getClosedCaptionsListener() {
        return subtitlesModel;
    }

    @Nullable
    private SubtitlesTrack getPrimarySubtitles(boolean withLogs) {
        // With tracks named "Disable" and "Track 1", the result is "Track 1"; with no name
        // containing "1" it is null.
        return getSubtitles(withLogs).stream()
            .filter(track -> track.getName().contains(SUBTITLES_TRACK_NAME_MARKER))
            .findFirst()
            .orElse(null);
    }

    @NotNull
    private List<SubtitlesTrack> getSubtitles(boolean withLogs) {
        // The empty list is still logged when requested, so callers see an entry either way.
        if (mediaPlayerInstance == null) {
            if (withLogs) {
                logSubtitles(Collections.emptyList());
            }
            return Collections.emptyList();
        }

        // The false flag lets subtitlesAvailable query tracks without writing a log line each
        // time.
        List<SubtitlesTrack> subtitlesTracks = convert(libvlc.libvlc_video_get_spu_description(mediaPlayerInstance));
        if (withLogs) {
            logSubtitles(subtitlesTracks);
        }
        return subtitlesTracks;
    }

    @NotNull
    private static List<SubtitlesTrack> convert(TrackDescription track) {
        List<SubtitlesTrack> tracks = new ArrayList<>();
        // Follows the next links until null, keeping libvlc's order; a null description gives an
        // empty list.
        while (track != null) {
            tracks.add(new SubtitlesTrack(track.getId(), track.getName()));
            track = track.getNext();
        }
        return tracks;
    }

    private static void logSubtitles(@NotNull List<SubtitlesTrack> subtitlesTracks) {
        List<String> tracks = subtitlesTracks.stream()
            .map(SubtitlesTrack::toFullString)
            .collect(Collectors.toList());

        log.debug("Subtitles list: " + tracks);
    }

    /**
     * Holds caption state for the current media: the expected caption id, its loaded file, whether
     * the sub-file option is already on this media, the enabled flag and whether playback has
     * started.
     */
    private final class SubtitlesModel implements ClosedCaptionsListener {
        @Nullable
        private String id;

        @Nullable
        private File subtitlesFile;
        /**
         * Set when the sub-file option is added; cleared by mediaInitialized when the new media
         * has no readable file, which lets a later load trigger a replay.
         */
        private boolean subtitlesFileOptionAdded;
        private boolean subtitlesEnabled;
        /**
         * True from mediaInitialized until stop; replay is allowed only while it holds.
         */
        private boolean isPlaying;

        @Override
        public void setClosedCaptionId(@NotNull String id) {
            // Clearing the file stops captions for the previous id being used for the new one.
            this.id = id;
            this.subtitlesFile = null;
        }

        public void closedCaptionLoaded(@NotNull String id, @NotNull File file) {
            // A load for any other id is ignored and keeps the stored file.
            if (id.equals(this.id)) {
                log.debug("Subtitles loaded for " + id);

                this.subtitlesFile = file;

                // A newly loaded file replays playback with it when shouldBeReplayed allows;
                // otherwise it waits for the next media or for subtitles being enabled.
                checkSubtitlesFile(subtitlesFile -> {
                    if (shouldBeReplayed()) {
                        addSubtitlesFileOptionAndReplay(subtitlesFile);
                    }
                });
            } else {
                log.debug("Subtitles loaded for previous id " + id);
            }
        }

        public void closedCaptionFailed(@NotNull String id) {
            // Failures for other ids are ignored, so they cannot clear the current id's file.
            if (id.equals(this.id)) {
                log.debug("Subtitles loading failed for " + id);

                this.subtitlesFile = null;
            }
        }

        boolean subtitlesAvailable() {
            // Either a readable loaded file or an embedded track matching the marker makes
            // subtitles available.
            if (canReadSubtitlesFile()) {
                return true;
            }

            return getPrimarySubtitles(false) != null;
        }

        void stop() {
            isPlaying = false;
        }

        void mediaInitialized() {
            addMediaOption(NO_SUB_AUTODETECT_FILE_ARGUMENT);

            // An extra option from the "vlc.option" system property is passed to libvlc as one
            // option string.
            String property = System.getProperty("vlc.option");
            if (property != null) {
                addMediaOption(property);
            }

            // A readable file is added before playback starts, so no replay is needed; otherwise
            // the flag is cleared so a later load can add it.
            checkSubtitlesFile(this::addSubtitlesFileOption,
                () -> subtitlesFileOptionAdded = false);
            // Set before play is called, so a captions load arriving right after setMedia can
            // already replay.
            this.isPlaying = true;
        }

        void setSubtitlesEnabled(boolean subtitlesEnabled) {
            this.subtitlesEnabled = subtitlesEnabled;

            // Enabling with a loaded file may replay at once; setting false only stores the flag,
            // and shouldBeReplayed then fails.
            checkSubtitlesFile(file -> {
                if (shouldBeReplayed()) {
                    addSubtitlesFileOptionAndReplay(file);
                }
            });
        }

        private void checkSubtitlesFile(@NotNull Consumer<File> onSuccess) {
            checkSubtitlesFile(onSuccess, EMPTY_RUNNABLE);
        }

        private void checkSubtitlesFile(@NotNull Consumer<File> onSuccess, @NotNull Runnable onFailure) {
            if (canReadSubtitlesFile()) {
                onSuccess.accept(this.subtitlesFile);
            } else {
                onFailure.run();
            }
        }

        /**
         * canRead is false for a missing or unreadable file, so a deleted file counts as not
         * loaded.
         */
        private boolean canReadSubtitlesFile() {
            return subtitlesFile != null && subtitlesFile.canRead();
        }

        private boolean shouldBeReplayed() {
            // All four must hold; once the option is added, further loads or enable calls do not
            // restart playback again for this media.
            return !subtitlesFileOptionAdded
                && subtitlesEnabled
                && mediaInstance != null
                && isPlaying;
        }

        private void addSubtitlesFileOption(@NotNull File file) {
            // Setting the flag here, after adding the option, blocks a second replay on the same
            // media.
            addMediaOption(String.format(SUBTITLES_ARGUMENT_TEMPLATE, file.getAbsolutePath()));
            this.subtitlesFileOptionAdded = true;
        }

        private void addMediaOption(@NotNull String value) {
            // Callers reach this only with a non-null media: mediaInitialized runs after a
            // successful setMedia, and replay requires mediaInstance != null.
            libvlc.libvlc_media_add_option(mediaInstance, value);
        }

        private void addSubtitlesFileOptionAndReplay(@NotNull File file) {
            log.debug("Replay with subtitles");

            // restart playback with the subtitles option and restore the previous position
            float pos = libvlc.libvlc_media_player_get_position(mediaPlayerInstance);
            // Position is read before stopping, because the restart would otherwise begin from the
            // start; stop then play lets the new sub-file option take effect.
            libvlc.libvlc_media_player_stop(mediaPlayerInstance);
            addSubtitlesFileOption(file);
            libvlc.libvlc_media_player_play(mediaPlayerInstance);

            // libvlc reports a failed read as a negative value; then no seek is made. A read of
            // 0.4 seeks back to that fraction after play.
            if (pos < 0) {
                log.debug("Get position: failed");
            } else {
                // A negative result from the seek is only logged; playback continues from where it
                // restarted.
                if (libvlc.libvlc_media_player_set_position(mediaPlayerInstance, pos, true) < 0) {
                    log.debug("Set position: failed");
                }
            }
        }
    }
}
