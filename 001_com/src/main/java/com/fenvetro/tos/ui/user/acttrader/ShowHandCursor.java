/*
 * Action item that adds no menu entry, since createActionMenu returns null, and only supplies the
 * hand cursor for its action context.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;

import java.awt.Cursor;

import javax.swing.JMenuItem;

public class ShowHandCursor extends AbstractActionItem {
    public ShowHandCursor() {
        // The label is never shown, because no menu is built.
        super(SHOULD_NOT_BE_VISIBLE);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        return null;
    }

    @Override
    public Cursor getActionCursor(ActionContext action_context) {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }

    public static final String SHOULD_NOT_BE_VISIBLE = LocalizerHook.getString_u("userbase.acttrader.ShowHandCursor.ShouldNotBeVisible", "should not be visible");
}
