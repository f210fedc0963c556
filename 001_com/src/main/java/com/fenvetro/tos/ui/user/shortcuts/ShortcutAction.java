/*
 * One shortcut: its id, what runs when triggered, and its optional preview hint.
 */
package com.fenvetro.tos.ui.user.shortcuts;

public interface ShortcutAction {
    ShortcutId getShortcutId();

    void onShortcut(ShortcutKey shortcutKey);

    ShortcutHint getShortcutHint();
}
