/*
 * Streams a seminar's recorded media from the server into a shared temp file for playback. start
 * runs on the loader thread: it writes the stream start, then asks for data beginning
 * PRELOAD_DURATION before the initial position. Each request covers LOAD_SIZE. Its reply is handed
 * back to the loader thread, and its packets are written in order with times made relative to the
 * seminar start. Only then is the next chunk requested, so one request is in flight at a time.
 * Loading ends with the end-of-stream mark once the position passes the seminar length, and it
 * stops when the loader is closed.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.ChatMediaPacket;
import com.fenvetro.conferencing.Seminar;
import com.fenvetro.logging.Logging;
import com.fenvetro.media.MediaPacket;
import com.fenvetro.media.MuxedMediaPacket;
import com.fenvetro.media.fileloader.AbstractFileMediaLoader;
import com.fenvetro.media.playback.model.MediaPacketType;
import com.fenvetro.media.util.SharedTempFile;
import com.fenvetro.media.util.SharedTempStream;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * <p>Media loader for seminars.</p>
 * <p>Loading starts {@link #PRELOAD_DURATION} before the initial position and requests
 * the seminar data from the server in chunks of {@link #LOAD_SIZE}.</p>
 *
 */
@NonNls
public class SeminarMediaLoader extends AbstractFileMediaLoader {

    @NonNls
    private static final Logging log = Logging.getLogging(SeminarMediaLoader.class);

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Example: an initial position of 200000 gives a first request at 65000, while 100000 gives a
     * first request at -35000, which is sent unchanged.
     */
    private static final int PRELOAD_DURATION = 135000;

    private static final long LOAD_SIZE = 20000;

    private final ContextDescriptor cd;
    private final Seminar seminar;

    public SeminarMediaLoader(ContextDescriptor cd, Seminar seminar, long initialPosition) {
        super(initialPosition, PRELOAD_DURATION);
        this.cd = cd;
        this.seminar = seminar;
    }

    public void start() {
        runLoadingTask(new Runnable() {
            public void run() {
                writeBeginningOfStream();
                requestData(getInitialPosition() - PRELOAD_DURATION);
            }
        });
    }

    /**
     * The position is relative to the seminar start and is compared with the seminar length; an
     * equal position still loads, so for a length of 60000 requests go up to 60000 and the one at
     * 80000 ends the stream.
     */
    private void requestData(final long position) {  // always executed from loader thread
        if (isClosed())
            return;
        if (position > seminar.getEndTime() - seminar.getStartTime()) {
            writeEndOfStream();
            log.info(String.format("Seminar loaded, size %d KBytes", out.size() / 1024));
            return;
        }
        // The request itself is built and sent through Threads.invokeLater; isClosed is checked
        // again there because the loader may be closed in between.
        Threads.invokeLater(new Runnable() {
            public void run() {
                if (isClosed())
                    return;
                Request request = new Request(SeminarMediaLoader.this, cd, ChatDescriptor.GET_SEMINAR_DATA,
                    seminar.getSeminarId(), position, LOAD_SIZE);
                request.setListener(new RequestListener() {
                    public void requestCompleted(Request request) {
                        processRequestCompleted(request, position);
                    }
                });
                request.send();
            }
        });
    }

    private void processRequestCompleted(final Request request, final long position) {
        // On error the chain stops here: no further chunk is requested and no end-of-stream is
        // written.
        if (request.checkError())
            return;
        final List<ChatMediaPacket> packets = (List<ChatMediaPacket>) request.getResult();
        runLoadingTask(new Runnable() { // executed from loader thread
            public void run() {
                try {
                    for (ChatMediaPacket packet : packets)
                        processPacket(packet);
                    requestData(position + LOAD_SIZE);
                } catch (IOException e) {
                    log.error("I/O error", e);
                }
            }
        });
    }

    private void processPacket(ChatMediaPacket cmp) throws IOException {
        MediaPacketType type = cmp.getType();
        // Makes packet times relative, e.g. a packet stamped at the start time plus 5000 is
        // written at 5000.
        final long position = cmp.getTime() - seminar.getStartTime();
        MediaPacket packet;
        switch (type) {
        case AUDIO:
            // fall thru
        case CLOSED_CAPTIONS:
            packet = new MediaPacket(position, cmp.getDuration(), cmp.getData());
            break;
        case VIDEO:
            packet = new MuxedMediaPacket(position, cmp.getDuration(), cmp.getData(), cmp.getUserId());
            break;
        case DATA:
            // Data packets get zero duration; audio and caption packets keep their own duration,
            // and video packets keep the packet's user id as well.
            packet = new MediaPacket(position, 0, cmp.getData());
            break;
        default:
            return; // ignore unknown packet types
        }
        writePacket(packet, type);
    }

    @Override
    protected SharedTempStream createTempStream() throws IOException {
        // Cached data goes to a shared temporary file named with the seminar-cache- prefix.
        return new SharedTempFile("seminar-cache-", "");
    }
}
