package com.fenvetro.tos.ui.user.actions;

import java.awt.Cursor;

import javax.swing.JMenuItem;

/**
 * Interface for user action item that can be executed in response to some UI gesture (like mouse click)
 * in a component using ActionProvider class method.
 */
public interface ActionItem {
    /**
     * Every default does nothing and returns null, so an implementation overrides only what it
     * supports.
     */
    default Cursor getActionCursor(ActionContext actionContext) {
        return null;
    }

    default void executeAction(ActionContext context) {}

    default JMenuItem createActionMenu(ActionContext context) {
        return null;
    }
}
