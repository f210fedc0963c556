// Stand-in for the chart engine (com.fenvetro.toschart): a change to a user's drawings.
package com.fenvetro.toschart.drawings.service;

import java.util.Set;

/**
 * A change of one kind, to the items of one parent: the drawings of a set, or the sets of a symbol.
 */
public class DrawingsEvent {
    private final DrawingsEventType type;
    private final String parent;
    private final Set<String> changedItems;

    public DrawingsEvent(DrawingsEventType type, String parent, Set<String> changedItems) {
        this.type = type;
        this.parent = parent;
        this.changedItems = changedItems;
    }

    @Override
    public String toString() {
        return "DrawingsEvent{type=" + type + ", parent='" + parent + "', changedItems=" + changedItems + '}';
    }
}
