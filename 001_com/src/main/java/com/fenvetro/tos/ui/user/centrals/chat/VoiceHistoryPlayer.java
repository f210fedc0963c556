package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.voice.PositionProvider;
import com.fenvetro.media.voice.VoiceChannel;
import com.fenvetro.media.voice.VoiceChannelFactory;
import com.fenvetro.media.voice.VoiceChunk;
import com.fenvetro.media.voice.VoiceChunkProcessor;
import com.fenvetro.media.voice.VoiceFormat;
import com.fenvetro.tos.data.VoiceHistoryFragment;
import com.fenvetro.tos.data.VoiceIntervalInfo;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.centrals.chat.voice.VoiceHistoryCache;
import com.fenvetro.tos.ui.user.centrals.chat.voice.VoiceHistoryChannel;
import com.fenvetro.tos.util.CommonFormatters;

import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Positions are server-time milliseconds; the cache is keyed by whole seconds, position / 1000.
 */
class VoiceHistoryPlayer implements PositionProvider, VoiceChannelFactory, RequestListener {
    @NonNls
    private static final Logging log = Logging.getLogging(VoiceHistoryPlayer.class);

    private final ContextDescriptor cd;
    private final int chatId;
    private final VoiceChunkProcessor processor;
    private final VoiceChatCentral vcc;
    private final VoiceHistoryCache cache = new VoiceHistoryCache();

    private long minPosition;
    private long maxPosition;
    private long position;
    private boolean requestPending;
    private boolean suspended;
    private boolean playbackInitialized;
    private boolean initialized;
    /**
     * skipDelay is the milliseconds of silence left before skipping starts; skipSize is processing
     * steps per call, kept between 5 and 3600.
     */
    private int skipDelay = 3000;
    private int skipSize = 5;// in processing steps

    VoiceHistoryPlayer(ContextDescriptor cd, int chatId, VoiceChunkProcessor processor) {
        this.cd = cd;
        this.chatId = chatId;
        this.processor = processor;
        vcc = VoiceChatCentral.lookup(cd);
    }

    @Override
    public void requestCompleted(Request request) {
        // On error only a log entry is written, and no position or flag changes.
        if (request.checkError()) {
            log.error("Error processing " + request, request.getError());
            return;
        }
        if (request.getMethod() == ChatDescriptor.GET_VOICE_INTERVAL_INFO) {
            VoiceIntervalInfo vii = (VoiceIntervalInfo) request.getResult();
            if (!vii.isUndefined()) {
                initialized = true;
                // intervals of a day or longer are treated as open-ended, limited to the last day
                if (vii.getEndTime() - vii.getStartTime() < 86400000L) {
                    maxPosition = vii.getEndTime();
                    minPosition = vii.getStartTime();
                } else {
                    maxPosition = Long.MAX_VALUE;
                    // Open-ended history uses Long.MAX_VALUE as a marker, which getMaxPosition
                    // resolves against server time; the minimum is fixed one day before the time
                    // of the response.
                    minPosition = ServerTime.getServerTime(cd) - 86400000L;
                }
                // The current position is clamped into the new interval.
                if (position < minPosition) {
                    position = minPosition;
                }
                if (position > maxPosition) {
                    position = maxPosition;
                }
            }
        } else if (request.getMethod() == ChatDescriptor.GET_VOICE_HISTORY) {
            // Clearing both flags lets the next step re-check the cache and issue a further
            // request.
            requestPending = false;
            suspended = false;
            cache.addFragment((VoiceHistoryFragment) request.getResult());
        }
    }

    @Override
    public long getPosition() {
        return position;
    }

    public VoiceChannel createVoiceChannel(VoiceFormat format, int sampleRate) {
        return new VoiceHistoryChannel(format, this, sampleRate);
    }

    /**
     * A seek drops queued audio and the loaded interval, and the next step jumps to the new
     * position.
     */
    void setPosition(long position) {
        this.position = position;
        playbackInitialized = false;
        suspended = false;
        processor.flush();
        cache.resetLoadedInterval();
        vcc.notifyVoiceStateChanged(chatId);
    }

    /**
     * Advances history playback by up to skipSize processing steps.
     *
     * @param positionDelta chunk processing step in ms.
     */
    void processChunks(int positionDelta) {
        // skipping over silence speeds up with every call
        for (int i = 0; i < skipSize; i++) {
            // The first step that is not skipping drops back to the minimum batch of 5.
            if (!processInternal(positionDelta)) {
                skipSize = 5;
                break;
            }
        }

        // Growth is 5 steps per call up to 3600; with 20 ms steps, a full batch skips 72 seconds
        // of silence per call.
        skipSize += 5;
        if (skipSize > 3600) {
            skipSize = 3600;
        }

        vcc.notifyVoiceStateChanged(chatId);
    }

    boolean isSkipping() {
        return skipDelay <= 0;
    }

    private boolean processInternal(int positionDelta) {
        // check if section required for output is cached; if yes - process,
        // otherwise return false
        // unsuccessful requests don't change position
        // suspended processing is resumed after required data arrives
        requestChunksAsNeeded();
        if (suspended) {
            return false;
        }

        // The loop visits every second that [position, position + delta) touches; for example
        // position 12900 and delta 200 visit keys 12 and 13.
        long startKey = position / 1000L;
        boolean skipFlag = true; // no chunks found in the processed interval
        for (long key = startKey; key * 1000L < position + positionDelta; key++) {
            VoiceHistoryCache.CacheEntry entry = cache.get(key);
            // Position stays unchanged while suspended, so no audio is skipped when data is late.
            if (!entry.isFullyLoaded()) {
                // suspend processing until the data arrives
                suspended = true;
                playbackInitialized = false;
                return false;
            }

            List<VoiceChunk> chunks = entry.getChunks();
            if (!chunks.isEmpty()) {
                skipFlag = false;
                if (playbackInitialized) {
                    long stepStart = key * 1000L;
                    long stepEnd = stepStart + 1000L;
                    for (VoiceChunk chunk : chunks) {
                        // process parts from every slice:
                        if (chunk.getTime() >= Math.max(stepStart, position) &&
                                chunk.getTime() < Math.min(stepEnd, position + positionDelta)) {
                            processor.process(chunk);
                        }
                    }
                } else {
                    // jump to position
                    for (VoiceChunk chunk : chunks) {
                        // After a jump, every chunk of the second before the step's end is
                        // processed, including chunks earlier than position.
                        if (chunk.getTime() < position + positionDelta) {
                            processor.process(chunk);
                        }
                    }
                    playbackInitialized = true;
                }
            }
        }
        position += positionDelta;

        long maxPosition = getMaxPosition();
        if (position > maxPosition) {
            // reached end
            position = maxPosition;
            // Bounded history stops at its end; open-ended history resets skipDelay so skipping
            // never runs past the live edge.
            if (this.maxPosition != Long.MAX_VALUE) {
                // stop playing
                vcc.getVoiceChat(chatId).setState(16);
            } else {
                skipDelay = 3000;
            }
        }

        if (position < minPosition) {
            position = minPosition;
            // Falling below the minimum clamps the position and forces a jump.
            resetPlayback();
        }
        if (!skipFlag) {
            skipDelay = 3000;// reset
        } else if (skipDelay > 0) {
            skipDelay -= positionDelta;
        }
        return skipDelay <= 0;
    }

    void resetPlayback() {
        playbackInitialized = false;
    }

    long getMaxPosition() {
        // open-ended history lags 45 seconds behind server time
        if (maxPosition == Long.MAX_VALUE) {
            // 45000 ms is 45 seconds.
            return ServerTime.getServerTime(cd) - 45000L;
        }
        return maxPosition;
    }

    long getMinPosition() {
        return minPosition;
    }

    void init() {
        new Request(this, cd, ChatDescriptor.GET_VOICE_INTERVAL_INFO, new Object[]{chatId})
            .setListener(this).send();
    }

    boolean isInitialized() {
        return initialized;
    }

    private void requestChunksAsNeeded() {
        // Only one history request is outstanding at a time.
        if (requestPending) {
            return;
        }
        long key = position / 1000L;

        // keep at least 15 steps cached ahead; otherwise request the next 30 steps
        int stepsCached = cache.getStepsCachedForward(key, 15);

        if (stepsCached < 15) {
            // The request starts at the first uncached second and covers 30 seconds; for example
            // key 100 with 4 cached gives 104000 to 134000 ms. The last argument is true when the
            // current second is not fully loaded.
            long timeStart = (key + stepsCached) * 1000L;
            long timeEnd = (key + stepsCached + 30) * 1000L;
            requestPending = true;
            new Request(this, cd, ChatDescriptor.GET_VOICE_HISTORY, new Object[] {
                chatId, timeStart, timeEnd, timeEnd - timeStart, !cache.get(key).isFullyLoaded()
            }).setListener(this).send();
        } else {
            // requests are up to date
            suspended = false;
        }
    }

    @Override
    public String toString() {
        @NonNls
        StringBuilder sb = new StringBuilder();
        sb.append("interval = ").append(CommonFormatters.formatDateTime(getMinPosition())).append(" - ");
        sb.append(CommonFormatters.formatDateTime(getMaxPosition())).append('\n');
        sb.append("position = ").append(CommonFormatters.formatDateTime(position));
        sb.append(requestPending ? "REQUEST_PENDING " : "                ");
        sb.append(initialized ? "INITIALIZED " : "            ");
        sb.append(playbackInitialized ? "PLAYBACK_INITIALIZED " : "                     ");
        sb.append(suspended ? "SUSPENDED " : "          ");
        sb.append('\n');
        sb.append(cache.getDebugString(position));
        return sb.toString();
    }
}
