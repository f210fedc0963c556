/*
 * Strips a shared prefix from a preference subtree. The prefix is taken from the first key ending
 * in "ROW_COUNT" and then removed from the node's name, its property names and every descendant,
 * recursively.
 */
package com.fenvetro.tos.ui.user.util.legacy;

import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.HashSet;

public class GridPanelAllocatorLegacyUtil {

    private GridPanelAllocatorLegacyUtil() {
    }

    public static void filterOutNodePrefixIfNeeded(Preferences node) {
        if (node == null) {
            return;
        }

        String prefix = null;
        for (String property : node.keys()) {
            if (property.endsWith("ROW_COUNT")) {
                // For example, key "left.ROW_COUNT" gives prefix "left."; a key that is exactly
                // "ROW_COUNT" gives a blank prefix, and nothing is renamed.
                prefix = property.substring(0, property.length() - "ROW_COUNT".length());
                break;
            }
        }
        if (prefix == null || prefix.trim().isEmpty()) {
            return;
        }
        filterOutNodePrefix(node, prefix);
    }

    private static void filterOutNodePrefix(Preferences node, String prefix) {
        if (node == null) {
            return;
        }

        if (node.name().startsWith(prefix)) {
            node.setName(node.name().substring(prefix.length()));
        }

        // The keys are copied first because renameProperty changes the key set being iterated.
        for (String property : new HashSet<>(node.keys())) {
            if (property.startsWith(prefix)) {
                node.renameProperty(property, property.substring(prefix.length()));
            }
        }

        for (String child : node.childrenNames()) {
            filterOutNodePrefix(node.node(child), prefix);
        }
    }

}
