package com.fenvetro.tos.ui.user.actions;

/**
 * Reason for requesting action from {@link ActionProvider}
 */
public enum ActionReason {
    /**
     * in order to set cursor for action. (generally with MouseMoved)
     */
    CURSOR,
    /**
     * to show action specific popup menu (generally with MouseClick (right))
     */
    MENU
}
