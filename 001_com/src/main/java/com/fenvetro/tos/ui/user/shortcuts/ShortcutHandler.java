/*
 * Exposes a group of shortcut actions as one collection.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import java.util.Collection;

public interface ShortcutHandler {
    Collection<ShortcutAction> getShortcuts();
}
