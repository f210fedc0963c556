package com.fenvetro.tos.ui.user.gadgets.video;

/**
 * A subtitles track of the playing stream, as the player lists it: the id that selects it and its
 * name.
 */
public class SubtitlesTrack {

    private final int id;
    private final String name;

    public SubtitlesTrack(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Id and name together, for the logs.
     */
    public String toFullString() {
        return id + ": " + name;
    }
}
