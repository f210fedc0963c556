package com.fenvetro.tos.gui.util;

/**
 * Guards event handlers against re-entry. A handler calls {@link #enter()} before the changes it
 * makes and {@link #leave()} after them; handlers that those changes trigger check {@link #busy()}
 * and return early. Calls may nest: the controller stays busy until every enter has been left.
 */
public class EventController {

    private int depth;

    /**
     * Marks the start of a guarded change.
     */
    public void enter() {
        depth++;
    }

    /**
     * Marks the end of a guarded change started by {@link #enter()}.
     */
    public void leave() {
        depth--;
    }

    /**
     * @return true between an {@link #enter()} and its {@link #leave()}
     */
    public boolean busy() {
        return depth > 0;
    }
}
