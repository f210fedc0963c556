/*
 * Scopes within which shortcut keys are bound independently.
 */
package com.fenvetro.tos.ui.user.shortcuts;

public enum ShortcutScope {
    APP,
    THINKSCRIPT
}
