package com.fenvetro.media.fileloader;

import com.fenvetro.media.MediaPacket;
import com.fenvetro.media.playback.model.MediaPacketType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A loader of a live stream that keeps only its newest part: packets go to a new temp stream every
 * rollover duration, and the oldest temp stream is dropped once there are more than the rollover
 * count. Packets that arrive out of order are put back in order as long as they are no more than
 * the reorder delay late.
 */
public abstract class AbstractRolloverMediaLoader extends AbstractMediaLoader {
    private final long rolloverDuration;
    private final int rolloverCount;
    private final long reorderDelay;
    private final List<Pending> pending = new ArrayList<Pending>();
    private long newestPosition = Long.MIN_VALUE;
    private long segmentStart = Long.MIN_VALUE;
    private int segments;

    /**
     * @param initialPosition the stream position the player starts at
     * @param preloadDuration how much of the stream before the initial position is loaded too
     * @param rolloverDuration the span of stream positions one temp stream holds
     * @param rolloverCount how many temp streams are kept
     * @param reorderDelay how long a packet is held for packets with earlier positions to arrive,
     *     in milliseconds of stream position
     */
    protected AbstractRolloverMediaLoader(long initialPosition, long preloadDuration, long rolloverDuration,
        int rolloverCount, long reorderDelay)
    {
        super(initialPosition, preloadDuration);
        this.rolloverDuration = rolloverDuration;
        this.rolloverCount = rolloverCount;
        this.reorderDelay = reorderDelay;
    }

    @Override
    protected void writeBeginningOfStream() {
        super.writeBeginningOfStream();
        segments = 1;
    }

    @Override
    protected void writePacket(MediaPacket packet, MediaPacketType type) throws IOException {
        // Held packets stay sorted by position; a packet goes after those at the same position.
        int i = pending.size();
        while (i > 0 && pending.get(i - 1).packet.getPosition() > packet.getPosition()) {
            i--;
        }
        pending.add(i, new Pending(packet, type));
        newestPosition = Math.max(newestPosition, packet.getPosition());
        while (!pending.isEmpty() && pending.get(0).packet.getPosition() <= newestPosition - reorderDelay) {
            Pending first = pending.remove(0);
            rollOverIfNeeded(first.packet.getPosition());
            appendPacket(first.packet, first.type);
        }
    }

    private void rollOverIfNeeded(long position) throws IOException {
        if (segmentStart == Long.MIN_VALUE) {
            segmentStart = position;
        } else if (position >= segmentStart + rolloverDuration) {
            startSegment();
            segmentStart = position;
            segments++;
            while (segments > rolloverCount) {
                dropOldestSegment();
                segments--;
            }
        }
    }

    private static final class Pending {
        final MediaPacket packet;
        final MediaPacketType type;

        Pending(MediaPacket packet, MediaPacketType type) {
            this.packet = packet;
            this.type = type;
        }
    }
}
