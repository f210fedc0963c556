package com.fenvetro.tos.ui.user.gadgets.video.player;

/**
 * Layout of the native picture buffers that libvlc decodes into: the chroma code, the picture size
 * and, for each plane, its pitch (bytes per line) and number of lines.
 */
public class BufferFormat {

    private final String chroma;
    private final int width;
    private final int height;
    private final int[] pitches;
    private final int[] lines;

    public BufferFormat(String chroma, int width, int height, int[] pitches, int[] lines) {
        this.chroma = chroma;
        this.width = width;
        this.height = height;
        this.pitches = pitches;
        this.lines = lines;
    }

    /**
     * The four-character chroma code, e.g. "RV32".
     */
    public String getChroma() {
        return chroma;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int[] getPitches() {
        return pitches;
    }

    public int[] getLines() {
        return lines;
    }

    /**
     * One plane for each pitch.
     */
    public int getPlaneCount() {
        return pitches.length;
    }
}
