/*
 * Opens a popup menu at the mouse position for a selected lineage line. One item removes that
 * line; for a parent line with children to show, a second item removes the line together with its
 * children. Running the action removes nothing; removal happens only when a menu item is chosen.
 * Each item calls the line's own removal method and then reports the removal to the click-stream
 * reporter.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLine;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationsClickStreamReporter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.UserSharedConfigCentral;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class HideLineageLineActionItem extends SharedConfigLineageColActionItem {
    public static final ActionKey KEY = new ActionKey("HIDE_LINEAGE_LINE", ActionGroup.HIDDEN, 0);

    @Override
    public void executeAction(ActionContext actionContext) {
        SharedConfigLineageLine selectedLine = getSelectedItem(actionContext);
        ContextDescriptor cd = actionContext.getContextDescriptor();
        // If the context holds no user central, this fails with IllegalStateException before any
        // menu is shown.
        @SuppressWarnings("unchecked")
        BaseSharedConfigCentral central = UserSharedConfigCentral.USER_CENTRAL_KEY.getValue(cd);
        if (central == null)
            throw new IllegalStateException("UserSharedConfigCentral is not initialized in current context");

        JPopupMenu popup = new JPopupMenu();

        JMenuItem hideMenuItem = new JMenuItem(REMOVE_INSTANCE);
        // The listener captures cd and selectedLine, so it removes the line that was selected when
        // the menu opened, even if the selection has changed since.
        hideMenuItem.addActionListener((e) -> removeLineAndLog(cd, selectedLine));
        popup.add(hideMenuItem);

        // "Remove all" is offered only for a parent line that has children to show, set off from
        // the single remove by a separator.
        if (selectedLine.isParentLine() && selectedLine.hasChildrenToShow()) {
            JMenuItem hideAllMenuItem = new JMenuItem(REMOVE_ALL);
            hideAllMenuItem.addActionListener((e) -> removeAllLinesAndLog(cd, selectedLine));
            popup.addSeparator();
            popup.add(hideAllMenuItem);
        }

        // Needs a mouse event in the context; the menu opens at the event's coordinates relative
        // to its source component.
        popup.show(actionContext.getMouseEvent().getComponent(), actionContext.getMouseEvent().getX(),
            actionContext.getMouseEvent().getY());
    }

    /**
     * Package-private menu labels with English fallbacks.
     */
    static final String REMOVE_INSTANCE =
        LocalizerHook.getString_u("userbase.sharedconfiguration.actions.HideLineageLineActionItem.Remove", "Remove");

    static final String REMOVE_ALL = LocalizerHook
        .getString_u("userbase.sharedconfiguration.actions.HideLineageLineActionItem.RemoveAll", "Remove all");

    /**
     * Removes the line first, then reports it, so the report is sent only after the removal call
     * has returned.
     */
    private static void removeLineAndLog(ContextDescriptor cd, SharedConfigLineageLine selectedItem) {
        selectedItem.removeMe();
        SharedConfigurationsClickStreamReporter.reportRemovedLine(cd, selectedItem);
    }

    /**
     * Removes the line and its children, then reports it as a remove-all event.
     */
    private static void removeAllLinesAndLog(ContextDescriptor cd, SharedConfigLineageLine selectedItem) {
        selectedItem.removeMeAndMyChildren();
        SharedConfigurationsClickStreamReporter.reportRemovedAllLines(cd, selectedItem);
    }

}
