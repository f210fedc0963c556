package com.fenvetro.media.video.codec;

import com.fenvetro.io.ByteArrayInput;
import com.fenvetro.io.IOUtil;
import com.fenvetro.media.video.MouseEvent;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the pointer events of a video packet: a mark that tells them from a picture, their count,
 * and for each its x, y, flags and position relative to the packet's.
 */
public class VideoMouseCodec {
    private static final byte[] MARK = {'M', 'O', 'U', 'S'};

    private VideoMouseCodec() {
    }

    /**
     * Writes the events of a packet at {@code position}.
     */
    public static void writeTo(DataOutput out, List<MouseEvent> events, long position) throws IOException {
        out.write(MARK);
        IOUtil.writeCompactInt(out, events.size());
        for (MouseEvent event : events) {
            IOUtil.writeCompactInt(out, event.getX());
            IOUtil.writeCompactInt(out, event.getY());
            IOUtil.writeCompactInt(out, event.getFlags());
            IOUtil.writeCompactLong(out, event.getPosition() - position);
        }
    }

    /**
     * Whether the video packet data holds pointer events rather than a picture.
     */
    public static boolean isMouseData(byte[] data) {
        if (data.length < MARK.length) {
            return false;
        }
        for (int i = 0; i < MARK.length; i++) {
            if (data[i] != MARK[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the events that {@link #writeTo} wrote for a packet at {@code position}.
     */
    public static List<MouseEvent> readFrom(byte[] data, long position) throws IOException {
        ByteArrayInput in = new ByteArrayInput(data);
        in.skipBytes(MARK.length);
        int count = IOUtil.readCompactInt(in);
        List<MouseEvent> events = new ArrayList<MouseEvent>(Math.max(0, count));
        for (int i = 0; i < count; i++) {
            int x = IOUtil.readCompactInt(in);
            int y = IOUtil.readCompactInt(in);
            int flags = IOUtil.readCompactInt(in);
            events.add(new MouseEvent(x, y, flags, position + IOUtil.readCompactLong(in)));
        }
        return events;
    }
}
