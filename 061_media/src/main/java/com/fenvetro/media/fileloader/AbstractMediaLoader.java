package com.fenvetro.media.fileloader;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.MediaLoader;
import com.fenvetro.media.MediaPacket;
import com.fenvetro.media.MuxedMediaPacket;
import com.fenvetro.media.data.DataPacket;
import com.fenvetro.media.playback.model.MediaPacketType;
import com.fenvetro.media.util.SharedTempStream;
import com.fenvetro.tos.threads.Threads;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * A loader that keeps the packets it loads in temp streams, which subclasses create: the packets'
 * data go to the stream, their kinds and positions stay in memory. Loading runs as tasks on a
 * thread of the loader's own; listeners are told on the event thread.
 */
public abstract class AbstractMediaLoader implements MediaLoader {
    private static final Logging log = Logging.getLogging(AbstractMediaLoader.class);

    private final long initialPosition;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MediaLoader");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Entry> entries = new ArrayList<Entry>();
    private int firstIndex;
    private long loadedStart;
    private long loadedEnd;
    private volatile boolean closed;
    private boolean completed;
    private volatile MediaLoaderListener listener;

    /**
     * The temp stream packets are written to now.
     */
    protected SharedTempStream out;

    /**
     * @param initialPosition the stream position the player starts at
     * @param preloadDuration how much of the stream before the initial position is loaded too
     */
    protected AbstractMediaLoader(long initialPosition, long preloadDuration) {
        this.initialPosition = initialPosition;
        loadedStart = Math.max(0, initialPosition - preloadDuration);
        loadedEnd = loadedStart;
    }

    /**
     * Creates a temp stream for the packets.
     */
    protected abstract SharedTempStream createTempStream() throws IOException;

    public long getInitialPosition() {
        return initialPosition;
    }

    /**
     * Sets who is told how loading gets on; null tells no one.
     */
    public void setLoaderListener(MediaLoaderListener listener) {
        this.listener = listener;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Runs the task on the loader's thread, after the tasks given before; an exception it throws is
     * logged.
     */
    protected void runLoadingTask(Runnable task) {
        if (closed) {
            return;
        }
        executor.execute(() -> {
            try {
                if (!closed) {
                    task.run();
                }
            } catch (Exception e) {
                log.error("Loading task failed", e);
            }
        });
    }

    /**
     * Opens the first temp stream; called on the loader's thread before any packet is written.
     */
    protected void writeBeginningOfStream() {
        try {
            startSegment();
        } catch (IOException e) {
            log.error("Can't create a temp stream", e);
            return;
        }
        fire(l -> l.loadingStarted(this));
    }

    /**
     * Marks the stream loaded to its end.
     */
    protected void writeEndOfStream() {
        synchronized (this) {
            completed = true;
        }
        fire(l -> l.loadingCompleted(this));
    }

    /**
     * Appends the packet to the temp stream.
     */
    protected void writePacket(MediaPacket packet, MediaPacketType type) throws IOException {
        appendPacket(packet, type);
    }

    /**
     * Appends a data packet at the position.
     */
    protected void writeDataPacket(DataPacket packet, long position) throws IOException {
        writePacket(new MediaPacket(position, 0, packet.toByteArray()), MediaPacketType.DATA);
    }

    /**
     * Appends the packet to the current temp stream, as the newest packet.
     */
    protected final void appendPacket(MediaPacket packet, MediaPacketType type) throws IOException {
        if (closed || out == null) {
            return;
        }
        SharedTempStream stream = out;
        long offset = stream.size();
        byte[] data = packet.getData();
        stream.write(data, 0, data.length);
        int streamId = packet instanceof MuxedMediaPacket ? ((MuxedMediaPacket) packet).getStreamId() : NO_STREAM;
        synchronized (this) {
            entries.add(new Entry(type, packet.getPosition(), packet.getDuration(), streamId, stream, offset, data.length));
            loadedEnd = Math.max(loadedEnd, packet.getPosition() + packet.getDuration());
        }
        long position = packet.getPosition();
        fire(l -> l.dataLoaded(type, position));
    }

    /**
     * Starts writing to a new temp stream.
     */
    protected final void startSegment() throws IOException {
        out = createTempStream();
    }

    /**
     * Drops the packets kept in the oldest temp stream and closes it; the current stream is kept.
     */
    protected final void dropOldestSegment() {
        SharedTempStream oldest;
        synchronized (this) {
            if (entries.isEmpty() || entries.get(0).stream == out) {
                return;
            }
            oldest = entries.get(0).stream;
            while (!entries.isEmpty() && entries.get(0).stream == oldest) {
                entries.remove(0);
                firstIndex++;
            }
            loadedStart = entries.isEmpty() ? loadedEnd : entries.get(0).position;
        }
        oldest.close();
    }

    public synchronized int getFirstPacketIndex() {
        return firstIndex;
    }

    public synchronized int getEndPacketIndex() {
        return firstIndex + entries.size();
    }

    public synchronized MediaPacketType getPacketType(int index) {
        return entries.get(index - firstIndex).type;
    }

    public synchronized long getPacketPosition(int index) {
        return entries.get(index - firstIndex).position;
    }

    public MediaPacket readPacket(int index) throws IOException {
        Entry entry;
        synchronized (this) {
            entry = entries.get(index - firstIndex);
        }
        byte[] data = new byte[entry.length];
        entry.stream.read(entry.offset, data, 0, entry.length);
        return entry.streamId == NO_STREAM ? new MediaPacket(entry.position, entry.duration, data)
            : new MuxedMediaPacket(entry.position, entry.duration, data, entry.streamId);
    }

    public synchronized long getLoadedStart() {
        return loadedStart;
    }

    public synchronized long getLoadedEnd() {
        return loadedEnd;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    /**
     * Stops loading; the temp streams are closed once the task running now ends.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        executor.execute(() -> {
            List<SharedTempStream> streams = new ArrayList<SharedTempStream>();
            synchronized (this) {
                for (Entry entry : entries) {
                    if (!streams.contains(entry.stream)) {
                        streams.add(entry.stream);
                    }
                }
                entries.clear();
            }
            if (out != null && !streams.contains(out)) {
                streams.add(out);
            }
            for (SharedTempStream stream : streams) {
                stream.close();
            }
        });
        executor.shutdown();
    }

    private void fire(Consumer<MediaLoaderListener> event) {
        Threads.invokeLater(() -> {
            MediaLoaderListener l = listener;
            if (l != null) {
                event.accept(l);
            }
        });
    }

    private static final int NO_STREAM = Integer.MIN_VALUE;

    private static final class Entry {
        final MediaPacketType type;
        final long position;
        final long duration;
        final int streamId;
        final SharedTempStream stream;
        final long offset;
        final int length;

        Entry(MediaPacketType type, long position, long duration, int streamId, SharedTempStream stream, long offset, int length) {
            this.type = type;
            this.position = position;
            this.duration = duration;
            this.streamId = streamId;
            this.stream = stream;
            this.offset = offset;
            this.length = length;
        }
    }
}
