package com.fenvetro.media.video;

/**
 * Where the pointer of a shown screen was, and which buttons were down, at a stream position.
 */
public class MouseEvent {
    private final int x;
    private final int y;
    private final int flags;
    private final long position;

    /**
     * @param flags 0x100, 0x200 and 0x400 for the first, second and third button down
     * @param position the stream position, in milliseconds
     */
    public MouseEvent(int x, int y, int flags, long position) {
        this.x = x;
        this.y = y;
        this.flags = flags;
        this.position = position;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getFlags() {
        return flags;
    }

    public long getPosition() {
        return position;
    }
}
