/*
 * Builds a growing media stream from a live screen-show chat by turning received screen frames,
 * service messages, voice chunks and closed captions into packets and writing them through
 * runLoadingTask. start() must run first, because every input handler drops input until the task
 * that writes the beginning of the stream has set started. Packet positions are times minus
 * initialTime, which the first frame, voice chunk or caption to arrive fixes. For each user, live
 * frames are held back until that user's cached frames arrive. Then the cached frames are written,
 * followed by the held frames newer than the last cached one, and later frames are written
 * directly.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.io.ByteArrayOutput;
import com.fenvetro.logging.Logging;
import com.fenvetro.media.MediaPacket;
import com.fenvetro.media.MuxedMediaPacket;
import com.fenvetro.media.data.DataPacket;
import com.fenvetro.media.data.StreamTypesChangedPacket;
import com.fenvetro.media.data.VideoStreamNamePacket;
import com.fenvetro.media.fileloader.AbstractRolloverMediaLoader;
import com.fenvetro.media.playback.model.MediaPacketType;
import com.fenvetro.media.util.SharedTempFile;
import com.fenvetro.media.util.SharedTempStream;
import com.fenvetro.media.video.MouseEvent;
import com.fenvetro.media.video.codec.VideoMouseCodec;
import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.ScreenShowCachedFrames;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;
import com.fenvetro.tos.s2t.data.ClosedCaptions;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ScreenShowAgent;
import com.fenvetro.tos.ui.user.centrals.chat.ScreenShowListener;
import com.fenvetro.tos.ui.user.centrals.chat.VoiceChatAgent;
import com.fenvetro.tos.ui.user.centrals.chat.voice.MediaConsumer;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntHashSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

class LiveScreenShowMediaLoader extends AbstractRolloverMediaLoader implements ScreenShowListener, MediaConsumer {

    @NonNls
    private static final Logging log = Logging.getLogging(LiveScreenShowMediaLoader.class);

    static {
        // Debug output is switched on for this class's logger once, when the class loads.
        log.configureDebugEnabled(true);
    }

    private ScreenShowAgent ssAgent;
    private VoiceChatAgent vcAgent;

    /**
     * Long.MIN_VALUE means no origin yet. For example, if the first frame has time 10000, a later
     * frame at 10500 gets position 500.
     */
    private long initialTime = Long.MIN_VALUE;
    /**
     * Users whose cached frames have been written; their live frames go straight to processFrame.
     */
    private final IntHashSet preloaded = new IntHashSet();
    /**
     * Per user, the live frames held while that user's cached frames are awaited; a key being
     * present also means the cached-frame request has already been sent.
     */
    private final IntHashMap<List<ScreenShowFrame>> receivedWhenPreloading = new IntHashMap<>();
    /**
     * Set only by the task queued in start(), after the beginning of the stream is written; until
     * then all incoming media is ignored.
     */
    private volatile boolean started;

    LiveScreenShowMediaLoader(ContextDescriptor cd, int chatId, boolean captureAudio) {
        // The last argument is one second only when audio is captured, otherwise 0; the third
        // argument is a quarter of the buffering duration.
        super(0, TimeUnit.SECONDS.toMillis(135), getBufferDuration() / 4, 4,
            captureAudio ? TimeUnit.SECONDS.toMillis(1) : 0);

        // The agents are created later on the event thread, so ssAgent and vcAgent stay null until
        // that runs; the voice agent exists only when audio is captured.
        Threads.invokeLater(() -> {
            ssAgent = new ScreenShowAgent(cd, chatId);
            ssAgent.setListener(this);
            if (captureAudio) {
                vcAgent = new VoiceChatAgent(cd, chatId);
                vcAgent.setExternalPlayer(this);
            }
        });
    }

    /**
     * The property is read in seconds and raised to at least three minutes: "240" gives 240000 ms,
     * while "60" gives 180000 ms.
     */
    private static long getBufferDuration() {
        try {
            String durationStr = System.getProperty("screenshow.buffering_duration");
            long duration = Long.parseLong(durationStr) * 1000L;
            return Math.max(duration, TimeUnit.MINUTES.toMillis(3));
        } catch (Exception e) {
            // A missing property makes parseLong fail on null, and non-numeric text fails too;
            // both fall back to one day.
            return TimeUnit.DAYS.toMillis(1);
        }
    }

    @Override
    protected SharedTempStream createTempStream() throws IOException {
        return new SharedTempFile("screenshow-cache-", "");
    }

    @Override
    public void close() {
        super.close();
        Utils.checkEventDispatchThread();
        if (vcAgent != null) {
            // Detaching this loader as the voice agent's external player stops further voice
            // chunks from being pushed into a closed loader.
            vcAgent.setExternalPlayer(null);
        }
    }

    void start() {
        runLoadingTask(() -> {
            // The beginning of the stream is written before started is set, so no packet can be
            // queued ahead of it.
            writeBeginningOfStream();
            started = true;
        });
    }

    @Override
    public void frameReceived(ScreenShowFrame frame) {
        Utils.checkEventDispatchThread();
        if (!started || isClosed()) {
            return;
        }

        if (initialTime == Long.MIN_VALUE) {
            initialTime = frame.getTime();
        }

        int userId = frame.getUserId();
        if (preloaded.contains(userId)) {
            // just process
            processFrame(frame);
        } else {
            // store to be processed when preloading is finished
            List<ScreenShowFrame> userPreloaded = receivedWhenPreloading.get(userId);
            // Only the first frame from a user triggers a cached-frames request; later frames from
            // that user are appended to the same list.
            if (userPreloaded == null) {
                // start preloading and prepare the placeholder
                ssAgent.requestCachedFrames(userId);
                receivedWhenPreloading.put(userId, userPreloaded = new ArrayList<>());
            }
            userPreloaded.add(frame);
        }
    }

    @Override
    public void cachedFramesReceived(int userId, ScreenShowCachedFrames cachedFrames) {
        Utils.checkEventDispatchThread();
        // Replies for users already preloaded, or for users whose frames were never requested, are
        // ignored, so a duplicate reply writes nothing twice.
        if (isClosed() || preloaded.contains(userId) || !receivedWhenPreloading.containsKey(userId)) {
            return;
        }

        List<ScreenShowFrame> userPreloaded = receivedWhenPreloading.get(userId);
        List<ScreenShowFrame> frameList = cachedFrames.getFrames();
        // userPreloaded is never empty here, because its list got a frame in the same call that
        // created it; with no cached frames, the first held frame sets the start.
        long firstFrameTime = frameList.isEmpty() ? userPreloaded.get(0).getTime() : frameList.get(0).getTime();
        String userName = ssAgent.getUserNickname(ssAgent.getChatId(), userId); // todo: consider userName changes
        Integer streamTypes = cachedFrames.getStreamTypes();

        // The user's name packet, and the stream-types packet when present, are queued before any
        // of that user's frames, at the first frame's position.
        runLoadingTask(() -> {
            try {
                // prepend the stream with the data packet containing videostream name
                long position = firstFrameTime - initialTime;
                writeDataPacket(new VideoStreamNamePacket(userId, userName), position);
                if (streamTypes != null) {
                    writeDataPacket(new StreamTypesChangedPacket(streamTypes), position);
                }
            } catch (IOException e) {
                log.error("Unexpected I/O exception ", e);
            }
        });

        frameList.forEach(this::processFrame);

        // Example: cached frames end at 5000 and held frames are at 4900, 5000 and 5100, so only
        // 5100 is written. With no cached frames the limit is 0, so every held frame with a
        // positive time is written.
        long lastPreloadedTime = frameList.isEmpty() ? 0 : frameList.get(frameList.size() - 1).getTime();

        for (ScreenShowFrame frame : userPreloaded) {
            if (frame.getTime() <= lastPreloadedTime) {
                continue; // already preloaded (duplicated) frame should be skipped
            }
            processFrame(frame);
        }

        // After this step frameReceived sends this user's frames straight to processFrame instead
        // of holding them.
        preloaded.add(userId);
        receivedWhenPreloading.remove(userId);
    }

    private void processFrame(ScreenShowFrame frame) {
        long position = frame.getTime() - initialTime;
        long duration = frame.getDuration();

        try {
            // Each frame becomes two video packets with the same position, duration and user id:
            // one for the image and one for the encoded mouse events.
            final MediaPacket videoPacket = new MuxedMediaPacket(position, duration, frame.getImageData(), frame.getUserId());
            final MediaPacket mousePacket =
                new MuxedMediaPacket(position, duration, getMouseData(frame.getMouseData(), position), frame.getUserId());

            runLoadingTask(() -> {
                try {
                    writePacket(videoPacket, MediaPacketType.VIDEO);
                    writePacket(mousePacket, MediaPacketType.VIDEO);
                } catch (IOException e) {
                    log.error("Unexpected I/O exception ", e);
                }
            });
        } catch (IOException e) {
            log.error("Unexpected I/O exception ", e);
        }
    }

    /**
     * Mouse data comes in groups of four shorts: x, y, flags and a time offset from the frame.
     * Leftover shorts are dropped after the warning, so a length of 9 gives 2 events.
     */
    private static byte[] getMouseData(short[] mouseData, long position) throws IOException {
        if (mouseData.length % 4 != 0) {
            log.warn("Invalid mouse data size: " + mouseData.length);
        }
        int nEvents = mouseData.length / 4;
        List<MouseEvent> me = new ArrayList<>(nEvents);

        for (int i = 0; nEvents-- > 0; ) {
            int x = mouseData[i++];
            int y = mouseData[i++];
            int flags = mouseData[i++];
            // The offset is added to the frame position: position 1000 with offset 40 gives an
            // event at 1040.
            long pos = position + mouseData[i++];
            me.add(new MouseEvent(x, y, flags, pos));
        }

        ByteArrayOutput bao = new ByteArrayOutput();
        try {
            VideoMouseCodec.writeTo(bao, me, position);
            return bao.toByteArray();
        } finally {
            // The buffer is closed in finally, so it is closed even when encoding throws.
            bao.close();
        }
    }

    @Override
    public void process(VoiceChunk chunk) {
        process(MediaPacketType.AUDIO, chunk.getTime(), chunk.getDuration(), chunk.toByteArray());
    }

    @Override
    public void serviceMessageReceived(ScreenShowServiceMessage message) {
        Utils.checkEventDispatchThread();
        if (!started || isClosed()) {
            return;
        }
        runLoadingTask(() -> {
            try {
                DataPacket packet = message.toDataPacket();
                if (packet != null) {
                    // Messages that yield no data packet are skipped; the rest are placed relative
                    // to the same origin as the frames.
                    writeDataPacket(packet, message.getTime() - initialTime);
                }
            } catch (IOException e) {
                log.error("Unexpected I/O exception ", e);
            }
        });
    }

    @Override
    public void process(ClosedCaptions captions) {
        process(MediaPacketType.CLOSED_CAPTIONS, captions.getTime(), captions.getDuration(), captions.toByteArray());
    }

    /**
     * Shared path for audio and captions. If such media arrives before any frame, its time becomes
     * the origin, just as a first frame's time would.
     */
    private void process(@NotNull MediaPacketType type, long time, long duration, byte[] data) {
        Utils.checkEventDispatchThread();
        if (!started || isClosed()) {
            return;
        }
        if (initialTime == Long.MIN_VALUE) {
            initialTime = time;
        }
        MediaPacket packet = new MediaPacket(time - initialTime, duration, data);
        runLoadingTask(() -> {
            try {
                writePacket(packet, type);
            } catch (IOException e) {
                log.error("Unexpected I/O exception ", e);
            }
        });
    }
}
