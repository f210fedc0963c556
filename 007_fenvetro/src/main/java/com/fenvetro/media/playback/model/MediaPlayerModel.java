/*
 * Runs playback as a state machine driven by a 20 ms ticker. Open creates the stream, its loader
 * and the ticker; each tick moves the position and plays every loaded packet up to it; close tears
 * all of it down. The position is either a clock scaled by the play rate from a base point, or the
 * loaded end when the stream syncs to arriving data. Seeking and catching up go back to the first
 * packet within a preload window and replay it silently, so pictures and data state are right
 * before normal playing resumes. All playback state is guarded by the model's monitor, which the
 * ticker thread and callers share; listeners and data processors are called only through
 * Threads.invokeLater.
 */
package com.fenvetro.media.playback.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.MediaLoader;
import com.fenvetro.media.MediaPacket;
import com.fenvetro.media.MediaSource;
import com.fenvetro.media.MediaStream;
import com.fenvetro.media.MuxedMediaPacket;
import com.fenvetro.media.StreamPlaybackParameters;
import com.fenvetro.media.data.DataPacket;
import com.fenvetro.media.data.DataPacketsProcessor;
import com.fenvetro.media.data.VideoStoppedPacket;
import com.fenvetro.media.data.VideoStreamNamePacket;
import com.fenvetro.media.data.VideoSwitchRequestedPacket;
import com.fenvetro.media.video.ImageDecoder;
import com.fenvetro.media.video.MouseEvent;
import com.fenvetro.media.video.codec.VideoMouseCodec;
import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.media.voice.VoiceChunkProcessor;
import com.fenvetro.media.voice.dev.Speaker;
import com.fenvetro.tos.s2t.data.ClosedCaptions;
import com.fenvetro.tos.threads.Threads;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Plays a media source: a thread of the model's own moves the position with the clock (or with the
 * data, as the stream's parameters say) and hands each packet the position reaches to its kind's
 * handling: pictures and pointer moves to the video streams, voice to the speaker, captions and
 * notices to the listeners and data processors. Listeners are told on the event thread.
 */
public class MediaPlayerModel {
    private static final Logging log = Logging.getLogging(MediaPlayerModel.class);

    /**
     * The delay between the end of one tick and the start of the next, so the position advances in
     * steps of about this length.
     */
    private static final int TICK_MILLIS = 20;
    /**
     * The same rate is given to the voice processor and the speaker, so both work at one sample
     * rate.
     */
    private static final int AUDIO_SAMPLE_RATE = 48000;
    /**
     * The value of activeStream while no video stream has been met; close sets it back.
     */
    private static final int NO_STREAM = -1;

    /**
     * Copy-on-write, so the loops on the event thread can iterate while listeners are added from
     * any thread.
     */
    private final List<MediaPlayerAdapter> listeners = new CopyOnWriteArrayList<MediaPlayerAdapter>();
    private final List<DataPacketsProcessor> dataProcessors = new CopyOnWriteArrayList<DataPacketsProcessor>();
    private final AudioModel audioModel;
    private final VoiceChunkProcessor voice = new VoiceChunkProcessor(AUDIO_SAMPLE_RATE);
    private final Speaker speaker = new Speaker(voice, AUDIO_SAMPLE_RATE, 100);
    /**
     * Set while a notifyUpdate task is queued and not yet run; fireUpdate uses it to join updates.
     */
    private final AtomicBoolean updatePending = new AtomicBoolean();
    /**
     * Keys are stream ids in the order the streams were first met, and getVideoStreams keeps that
     * order.
     */
    private final Map<Integer, VideoStream> videoStreams = new LinkedHashMap<Integer, VideoStream>();

    /**
     * Exists only between a successful open and the next close; tick is its periodic task.
     */
    private ScheduledExecutorService ticker;
    private ScheduledFuture<?> tick;
    private MediaStream stream;
    private StreamPlaybackParameters parameters;
    private MediaLoader loader;
    private PlayerState state = PlayerState.STOPPED;
    private boolean autoSwitchStream;
    private boolean closedCaptionsEnabled;
    private int activeStream = NO_STREAM;
    /**
     * The loader index of the next packet to play; every packet before it has already been played
     * or skipped.
     */
    private int nextIndex;
    private long position;
    /**
     * While playing, position = positionBase + (now - clockBase) * playRate; rebase moves both
     * bases to the current position and time.
     */
    private long positionBase;
    private long clockBase;
    /**
     * Starts at 0. Neither close nor open resets it, so a rate set earlier carries over to the
     * next source.
     */
    private double playRate;

    public MediaPlayerModel(MediaPlayerSettings settings) {
        audioModel = new AudioModel(settings.isMuted(), settings.getVolume());
        autoSwitchStream = settings.isAutoSwitchStream();
        // AudioModel notifies on the event thread, so later changes reach the speaker there; the
        // direct call applies the starting settings, which no event reports.
        audioModel.addListener(this::applyVolume);
        applyVolume();
    }

    public void addListener(MediaPlayerAdapter listener) {
        listeners.add(listener);
    }

    /**
     * Adds a handler of the stream's data packets.
     */
    public void addDataProcessor(DataPacketsProcessor processor) {
        dataProcessors.add(processor);
    }

    public AudioModel getAudioModel() {
        return audioModel;
    }

    /**
     * Closes what is open and starts playing the source from its start; playing waits for a play
     * rate to be set.
     */
    public void open(MediaSource source) {
        // Called before taking the monitor: close takes it on its own and then closes the speaker
        // outside it.
        close();
        synchronized (this) {
            try {
                // startLoader also sets the position to 0 and the state to LOADING; advance moves
                // to PLAYING once data arrives.
                stream = source.createStream();
                parameters = stream.getParameters();
                position = 0;
                startLoader(0);
            } catch (IOException e) {
                // No ticker is created on failure, so nothing plays until the next open.
                log.error("Can't open media source", e);
                stream = null;
                state = PlayerState.STOPPED;
                fireUpdate();
                return;
            }
            voice.open();
            // A daemon thread, so an open player does not keep the JVM from exiting.
            ticker = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "MediaPlayer");
                thread.setDaemon(true);
                return thread;
            });
            // No initial delay, so the first tick runs at once; with a fixed delay, a slow tick
            // pushes the next one back instead of letting runs pile up.
            tick = ticker.scheduleWithFixedDelay(this::tick, 0, TICK_MILLIS, TimeUnit.MILLISECONDS);
        }
        speaker.open();
        fireUpdate();
        fireStreamsUpdate();
    }

    /**
     * Stops playing and drops the stream.
     */
    public void close() {
        synchronized (this) {
            if (ticker != null) {
                // Passing false does not interrupt a running tick. Since tick holds the monitor,
                // none is running while this block holds it.
                tick.cancel(false);
                ticker.shutdown();
                ticker = null;
            }
            if (loader != null) {
                loader.close();
                loader = null;
            }
            if (stream != null) {
                stream.close();
                stream = null;
            }
            // Only streams, the active stream and the state are reset; play rate, captions setting
            // and position stay as they were.
            voice.close();
            videoStreams.clear();
            activeStream = NO_STREAM;
            state = PlayerState.STOPPED;
        }
        speaker.close();
        fireUpdate();
        fireStreamsUpdate();
    }

    public synchronized PlayerState getState() {
        return state;
    }

    /**
     * Whether the stream has a known length, so that the position can be set.
     */
    public synchronized boolean isSeekable() {
        // A negative length means the length is unknown.
        return stream != null && stream.getLength() >= 0;
    }

    /**
     * The stream's length in milliseconds; 0 when it is unknown.
     */
    public synchronized long getStreamLength() {
        return stream == null ? 0 : Math.max(0, stream.getLength());
    }

    public synchronized long getPosition() {
        return position;
    }

    /**
     * Jumps to the position: the packets before it are read to know the state there, and playing
     * goes on from it.
     */
    public synchronized void setPosition(long newPosition) {
        if (stream == null) {
            return;
        }
        // The current loader is kept when the target lies within its loaded range or at most one
        // preload duration past its end. For example, with 0..60000 loaded and a preload of 5000,
        // it is kept for 64000 and restarted for 70000.
        if (loader == null || newPosition < loader.getLoadedStart() ||
            newPosition > loader.getLoadedEnd() + parameters.getPreloadDuration())
        {
            try {
                startLoader(newPosition);
            } catch (IOException e) {
                log.error("Can't load stream at " + newPosition, e);
                return;
            }
        }
        // Drops audio queued from the old position.
        voice.flush();
        preloadTo(newPosition);
        // A stream that ran to its end starts again through LOADING; a PLAYING stream goes on from
        // the position preloadTo just rebased.
        if (state == PlayerState.STOPPED) {
            state = PlayerState.LOADING;
        }
        fireUpdate();
    }

    public synchronized long getLoadedStart() {
        return loader == null ? 0 : loader.getLoadedStart();
    }

    public synchronized long getLoadedEnd() {
        return loader == null ? 0 : loader.getLoadedEnd();
    }

    public synchronized double getPlayRate() {
        return playRate;
    }

    /**
     * Sets how fast the position moves: 1 is real time, 0 a pause.
     */
    public synchronized void setPlayRate(double playRate) {
        // Rebasing first counts the time so far at the old rate. At base 1000, rate 1 and 3000 ms
        // elapsed, switching to rate 2 without it would compute 1000 + 6000 = 7000 instead of
        // going on from about 4000.
        rebase();
        this.playRate = playRate;
        if (playRate == 0) {
            // A pause drops queued audio at once; play also skips new audio while the rate is not
            // positive.
            voice.flush();
        }
        fireUpdate();
    }

    public synchronized boolean isAutoSwitchStream() {
        return autoSwitchStream;
    }

    /**
     * Sets whether the player follows the video stream that the stream asks viewers to switch to.
     */
    public synchronized void setAutoSwitchStream(boolean autoSwitchStream) {
        // Read when a VideoSwitchRequestedPacket is played.
        this.autoSwitchStream = autoSwitchStream;
    }

    public synchronized boolean isClosedCaptionsEnabled() {
        return closedCaptionsEnabled;
    }

    /**
     * Turns the captions on or off.
     */
    public synchronized void switchClosedCaptionsState() {
        closedCaptionsEnabled = !closedCaptionsEnabled;
        fireUpdate();
    }

    /**
     * The ids of the video streams met so far.
     */
    public synchronized Set<Integer> getVideoStreams() {
        // Returns a copy, so the caller can iterate without holding the monitor.
        return new LinkedHashSet<Integer>(videoStreams.keySet());
    }

    /**
     * The stream's name, as the stream named it, or else its id.
     */
    public synchronized String getStreamName(int streamId) {
        VideoStream videoStream = videoStreams.get(streamId);
        return videoStream == null || videoStream.name == null ? String.valueOf(streamId) : videoStream.name;
    }

    /**
     * Whether the stream has shown a picture since it last stopped.
     */
    public synchronized boolean streamHasData(int streamId) {
        VideoStream videoStream = videoStreams.get(streamId);
        return videoStream != null && videoStream.hasData;
    }

    public synchronized int getActiveStream() {
        return activeStream;
    }

    /**
     * Shows the video stream from now on.
     */
    public synchronized void setActiveStream(int streamId) {
        activeStream = streamId;
        VideoStream videoStream = videoStreams.get(streamId);
        // A stream that already has a decoded picture is shown at once instead of waiting for its
        // next picture. The ticker also calls this for switch requests.
        if (videoStream != null && videoStream.hasImage) {
            fireImageUpdate(videoStream.decoder);
        }
        fireUpdate();
    }

    private void applyVolume() {
        // Muting sends volume 0 to the speaker but leaves the model's volume, so unmuting restores
        // it.
        speaker.setVolume(audioModel.isMuted() ? 0 : audioModel.getVolume());
    }

    private void startLoader(long startPosition) throws IOException {
        // Only one loader exists at a time; the old one is closed before the new one is created.
        if (loader != null) {
            loader.close();
        }
        loader = stream.createLoader(startPosition);
        nextIndex = loader.getFirstPacketIndex();
        position = startPosition;
        // Rebasing here keeps the clock from counting time that passed before the new start.
        rebase();
        state = PlayerState.LOADING;
    }

    private void rebase() {
        positionBase = position;
        clockBase = System.currentTimeMillis();
    }

    private synchronized void tick() {
        // A tick that was waiting for the monitor while close ran finds no loader and does
        // nothing.
        if (loader == null) {
            return;
        }
        try {
            advance();
        } catch (RuntimeException e) {
            // Caught because a ScheduledExecutorService stops all later runs of a periodic task
            // once a run throws.
            log.error("Playback failed", e);
        }
    }

    private void advance() {
        long loadedEnd = loader.getLoadedEnd();
        // True once the loader holds at least one packet.
        boolean hasData = loader.getEndPacketIndex() > loader.getFirstPacketIndex();
        PlayerState oldState = state;
        long oldPosition = position;
        // Synced streams follow the loaded end: once data exists, the position jumps to it on
        // every tick, ignoring the clock and the rate.
        if (parameters.isSyncAsDataArrives()) {
            if (hasData) {
                position = loadedEnd;
                state = PlayerState.PLAYING;
            }
        } else if (state == PlayerState.LOADING) {
            // A live stream starts at the live edge, or at the current position if that is already
            // past the edge.
            if (parameters.isLive() && hasData) {
                preloadTo(Math.max(position, loadedEnd));
                state = PlayerState.PLAYING;
            } else if (loader.isCompleted() || hasData && loadedEnd > position) {
                // The packets loaded before the position only set the state playing starts from.
                preloadTo(position);
                state = PlayerState.PLAYING;
            }
        } else if (state == PlayerState.PLAYING) {
            // For example, base 5000 with 400 ms since clockBase at rate 0.5 gives 5200.
            position = positionBase + (long) ((System.currentTimeMillis() - clockBase) * playRate);
            if (parameters.isLive()) {
                // If the lag grows past maxDelay, playback skips to the live edge: with maxDelay
                // 3000, loaded end 20000 and position 16000, the lag of 4000 triggers a jump to
                // 20000.
                if (loadedEnd - position > parameters.getMaxDelay()) {
                    preloadTo(loadedEnd);
                }
            } else if (loader.isCompleted() && position >= Math.max(loadedEnd, getStreamLength())) {
                position = Math.max(loadedEnd, getStreamLength());
                state = PlayerState.STOPPED;
            } else if (!loader.isCompleted() && position > loadedEnd) {
                position = loadedEnd;
                rebase();
                state = PlayerState.LOADING;
            }
        }
        // Nothing plays while LOADING, so packets wait until the position is settled.
        if (state == PlayerState.PLAYING || state == PlayerState.STOPPED) {
            playPacketsTo(position, false);
            playMouseEventsTo(position);
        }
        // While playing at a nonzero rate the position changes on every tick, so an update is
        // fired on every tick and fireUpdate joins them.
        if (state != oldState || position != oldPosition) {
            fireUpdate();
        }
    }

    /**
     * Starts over from the first packet within the preload duration before the position, reading
     * the packets before it only for the state they leave, and goes on playing from it.
     */
    private void preloadTo(long newPosition) {
        // Pointer events still queued belong to the old position. Events read during the preload
        // below are queued again and played by the next tick.
        for (VideoStream videoStream : videoStreams.values()) {
            videoStream.mouseEvents.clear();
        }
        nextIndex = loader.getFirstPacketIndex();
        // For example, with a preload of 5000 and a target of 12000, packets before 7000 are
        // skipped and those from 7000 to 11999 are read in preload mode.
        long preloadStart = newPosition - parameters.getPreloadDuration();
        while (nextIndex < loader.getEndPacketIndex() && loader.getPacketPosition(nextIndex) < preloadStart) {
            nextIndex++;
        }
        // Reads up to newPosition - 1, so packets at exactly newPosition are played normally by
        // the next tick.
        playPacketsTo(newPosition - 1, true);
        position = newPosition;
        rebase();
        // Each stream decodes only the picture it kept, and clearing it lets a later preload start
        // without it.
        for (VideoStream videoStream : videoStreams.values()) {
            if (videoStream.lastPicture != null) {
                showPicture(videoStream, videoStream.lastPicture);
                videoStream.lastPicture = null;
            }
        }
    }

    private void playPacketsTo(long until, boolean preload) {
        // Never reads below the loader's first index, for example after startLoader has replaced
        // the loader.
        nextIndex = Math.max(nextIndex, loader.getFirstPacketIndex());
        while (nextIndex < loader.getEndPacketIndex() && loader.getPacketPosition(nextIndex) <= until) {
            MediaPacketType type = loader.getPacketType(nextIndex);
            try {
                play(type, loader.readPacket(nextIndex), preload);
            } catch (IOException | IllegalArgumentException e) {
                log.warn("Can't play " + type + " packet " + nextIndex, e);
            }
            nextIndex++;
        }
    }

    private void play(MediaPacketType type, MediaPacket packet, boolean preload) throws IOException {
        switch (type) {
            case VIDEO:
                playVideo((MuxedMediaPacket) packet, preload);
                break;
            case AUDIO:
                // Audio is played only in normal mode and only at a positive rate, so preloads,
                // pauses and reverse rates queue no sound.
                if (!preload && playRate > 0) {
                    voice.process(VoiceChunk.fromByteArray(packet.getData()));
                }
                break;
            case CLOSED_CAPTIONS:
                // Captions are not kept during a preload, so only the ones reached while playing
                // are shown.
                if (!preload && closedCaptionsEnabled) {
                    ClosedCaptions captions = ClosedCaptions.fromByteArray(packet.getData());
                    fire(l -> l.notifyClosedCaptionsUpdate(captions));
                }
                break;
            case DATA:
                // Data packets are applied in preload mode too, and the flag is passed on to the
                // processors.
                playData(DataPacket.fromByteArray(packet.getData()), preload);
                break;
            default:
                break;
        }
    }

    private void playVideo(MuxedMediaPacket packet, boolean preload) throws IOException {
        VideoStream videoStream = getVideoStream(packet.getStreamId());
        byte[] data = packet.getData();
        // Pointer data is queued by its packet's position and returns early, so it does not count
        // as picture data for hasData.
        if (VideoMouseCodec.isMouseData(data)) {
            videoStream.mouseEvents.addAll(VideoMouseCodec.readFrom(data, packet.getPosition()));
            return;
        }
        // The first picture since the stream was created or last stopped marks it and updates the
        // stream list.
        if (!videoStream.hasData) {
            videoStream.hasData = true;
            fireStreamsUpdate();
        }
        if (preload) {
            // Only the last picture before the position is decoded.
            videoStream.lastPicture = data;
        } else {
            showPicture(videoStream, data);
        }
    }

    private void showPicture(VideoStream videoStream, byte[] data) {
        try {
            // On a decode failure hasImage is left as it was and nothing is fired.
            videoStream.decoder.decode(data);
        } catch (IOException e) {
            log.warn("Can't decode picture of stream " + videoStream.id, e);
            return;
        }
        videoStream.hasImage = true;
        // Inactive streams are decoded but not shown, so switching to one can show its latest
        // picture at once.
        if (videoStream.id == activeStream) {
            fireImageUpdate(videoStream.decoder);
        }
    }

    private void playMouseEventsTo(long until) {
        // Only the active stream's pointer events are played; those of other streams stay queued
        // until a preload clears them.
        VideoStream videoStream = videoStreams.get(activeStream);
        if (videoStream == null) {
            return;
        }
        MouseEvent last = null;
        // Runs with the same flags collapse to their last event. For events A(0), B(0), C(1), D(1)
        // all due, B is fired when C's flags differ, and D is fired after the loop.
        while (!videoStream.mouseEvents.isEmpty() && videoStream.mouseEvents.peekFirst().getPosition() <= until) {
            last = videoStream.mouseEvents.pollFirst();
            // Button changes are passed on one by one, so no click is lost.
            if (!videoStream.mouseEvents.isEmpty() && videoStream.mouseEvents.peekFirst().getFlags() != last.getFlags()) {
                fireMouseUpdate(last);
                last = null;
            }
        }
        if (last != null) {
            fireMouseUpdate(last);
        }
    }

    private void playData(DataPacket packet, boolean preload) {
        if (packet instanceof VideoStreamNamePacket) {
            VideoStreamNamePacket namePacket = (VideoStreamNamePacket) packet;
            // A name packet may create a stream's entry before any picture of it arrives.
            getVideoStream(namePacket.getStreamId()).name = namePacket.getName();
            fireStreamsUpdate();
        } else if (packet instanceof VideoStoppedPacket) {
            VideoStream videoStream = videoStreams.get(((VideoStoppedPacket) packet).getStreamId());
            // A stop for a stream never met is ignored.
            if (videoStream != null) {
                videoStream.hasData = false;
                fireStreamsUpdate();
            }
        } else if (packet instanceof VideoSwitchRequestedPacket) {
            int streamId = ((VideoSwitchRequestedPacket) packet).getStreamId();
            // With auto switch on, a request for another stream makes that stream active, creating
            // its entry first if needed.
            if (autoSwitchStream && streamId != activeStream) {
                getVideoStream(streamId);
                setActiveStream(streamId);
                fireStreamsUpdate();
            }
        }
        // Every data packet, including the three kinds above, goes to each processor in its own
        // event-thread task, along with the preload flag.
        for (DataPacketsProcessor processor : dataProcessors) {
            Threads.invokeLater(() -> processor.processPacket(packet, preload));
        }
    }

    /**
     * The stream with the id; a stream met for the first time is added, and becomes the active one
     * when none is.
     */
    private VideoStream getVideoStream(int streamId) {
        VideoStream videoStream = videoStreams.get(streamId);
        if (videoStream == null) {
            videoStream = new VideoStream(streamId);
            videoStreams.put(streamId, videoStream);
            if (activeStream == NO_STREAM) {
                activeStream = streamId;
            }
            fireStreamsUpdate();
        }
        return videoStream;
    }

    private void fireUpdate() {
        // Updates that come faster than the event thread takes them are joined into one.
        if (updatePending.compareAndSet(false, true)) {
            Threads.invokeLater(() -> {
                // Cleared before the listeners run, so an update during notification queues
                // another. notifyUpdate carries no data and listeners read current values through
                // the getters, so joining loses nothing.
                updatePending.set(false);
                for (MediaPlayerAdapter listener : listeners) {
                    listener.notifyUpdate();
                }
            });
        }
    }

    private void fireStreamsUpdate() {
        fire(MediaPlayerAdapter::notifyStreamsUpdate);
    }

    private void fireImageUpdate(ImageDecoder decoder) {
        fire(l -> l.notifyImageUpdate(decoder));
    }

    private void fireMouseUpdate(MouseEvent event) {
        fire(l -> l.notifyMouseUpdate(event.getX(), event.getY(), event.getFlags()));
    }

    /**
     * Unlike fireUpdate, each event is queued on its own and never joined, since it carries data.
     */
    private void fire(Consumer<MediaPlayerAdapter> event) {
        Threads.invokeLater(() -> {
            for (MediaPlayerAdapter listener : listeners) {
                event.accept(listener);
            }
        });
    }

    /**
     * The state of one video stream, kept in videoStreams under its id.
     */
    private static final class VideoStream {
        final int id;
        /**
         * Holds the stream's latest decoded picture; the same decoder object is passed to
         * listeners.
         */
        final ImageDecoder decoder = new ImageDecoder();
        final Deque<MouseEvent> mouseEvents = new ArrayDeque<MouseEvent>();
        String name;
        /**
         * A picture has arrived since the stream was created or since its last stop packet.
         */
        boolean hasData;
        /**
         * The decoder has decoded at least one picture; once set, it is never cleared.
         */
        boolean hasImage;
        /**
         * The newest picture read during a preload; it is decoded and cleared when the preload
         * ends.
         */
        byte[] lastPicture;

        VideoStream(int id) {
            this.id = id;
        }
    }
}
