package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.List;

/**
 * The screen-show frames of a user that the server keeps for viewers who join late.
 */
public class ScreenShowCachedFrames implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<ScreenShowFrame> frames;
    /**
     * The kinds of streams the user last sent, as a StreamTypesChangedPacket carries them; null
     * when the user sent none.
     */
    private Integer streamTypes;

    public ScreenShowCachedFrames(List<ScreenShowFrame> frames) {
        this.frames = frames;
    }

    /**
     * Returns the frames, oldest first.
     */
    public List<ScreenShowFrame> getFrames() {
        return frames;
    }

    public Integer getStreamTypes() {
        return streamTypes;
    }
}
