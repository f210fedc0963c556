package com.fenvetro.tos.ui.user.shortcuts;

/**
 * Provides interface for consuming
 * key combinations and interpreting them as global commands.
 */
public interface ShortcutConsumer {
    /**
     * @param id determines the specific shortcut action that has been triggered
     * @param shortcutKey the key, which has triggered the event
     * @return true if this consumer has processed the event
     */
    boolean handleShortcut(ShortcutId id, ShortcutKey shortcutKey);
}
