/*
 * Holds at most one action per ShortcutId, keyed by the id each action reports. values follows
 * enum order.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class ShortcutMap {
    private final Map<ShortcutId, ShortcutAction> map = new EnumMap<>(ShortcutId.class);

    public ShortcutAction get(ShortcutId id) {
        return map.get(id);
    }

    public void add(ShortcutAction action) {
        // A second action with the same id replaces the first.
        map.put(action.getShortcutId(), action);
    }

    /**
     * Linear scan of any collection that returns the first action with the id, or null.
     */
    public static ShortcutAction findFirst(Collection<ShortcutAction> shortcuts, ShortcutId id) {
        for (ShortcutAction action : shortcuts) {
            if (action.getShortcutId() == id) {
                return action;
            }
        }
        return null;
    }

    public Collection<ShortcutAction> values() {
        return map.values();
    }

    public void remove(ShortcutId id) {
        map.remove(id);
    }
}
