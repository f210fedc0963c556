/*
 * A selectable reason with an id, display text and a flag saying whether a note must accompany it.
 * toString returns only the text, so an instance can be shown directly in lists.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ForceReason implements Serializable {

    private int id = -1;

    private String reason;

    private boolean noteRequired;

    /**
     * Uses id -1, the same as the field default and the one-argument constructor, but it requires
     * a note.
     */
    public static final ForceReason OTHER = new ForceReason(-1, "Other", true);

    /**
     * Collections.singletonList is immutable, so callers of getEternalReasons cannot add to it,
     * yet OTHER itself stays mutable through its setters.
     */
    private static final List<ForceReason> ETERNAL_REASONS = Collections.singletonList(OTHER);

    /**
     * Creates a reason with id -1 and no note required.
     */
    public ForceReason(String reason) {
        this(-1, reason, false);
    }

    public ForceReason(int id, String reason, boolean noteRequired) {
        this.id = id;
        this.reason = reason;
        this.noteRequired = noteRequired;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isNoteRequired() {
        return noteRequired;
    }

    public void setNoteRequired(boolean noteRequired) {
        this.noteRequired = noteRequired;
    }

    public static List<ForceReason> getEternalReasons() {
        return ETERNAL_REASONS;
    }

    private static final long serialVersionUID = -3079891365770980557L;

    @Override
    public String toString() {
        return reason;
    }

}
