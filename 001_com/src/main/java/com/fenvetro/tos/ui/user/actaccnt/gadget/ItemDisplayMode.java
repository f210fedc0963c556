package com.fenvetro.tos.ui.user.actaccnt.gadget;

/**
 * Whether the active account gadget shows every chosen item or hides the ones that do not apply to
 * the current account.
 */
public enum ItemDisplayMode {
    HIDE_UNSED,
    SHOW_ALL
}
