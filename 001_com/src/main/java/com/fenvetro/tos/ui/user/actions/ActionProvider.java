package com.fenvetro.tos.ui.user.actions;

import java.awt.event.MouseEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Either passed to ActionController.install or implemented by the event source itself.
 */
public interface ActionProvider {
    /** This is an action reason passed to {@link #getActionContext(MouseEvent, ActionReason)}
     * method when client UI wants to determine action under mouse cursor to set UI cursor shape. */
    ActionReason ACTION_CURSOR = ActionReason.CURSOR;

    /** This is an action reason passed to {@link #getActionContext(MouseEvent, ActionReason)}
     * method when client UI wants to show action popup menu. */
    ActionReason ACTION_MENU = ActionReason.MENU;

    /**
     * Null means no action here, so the controller does nothing or shows the default cursor.
     */
    @Nullable
    ActionContext getActionContext(MouseEvent me, ActionReason actionReason);

    // This interface is only used to mark the fact that 'mousePressed' event shall also result in action execution
    interface MousePressedHandler extends ActionProvider { }
}
