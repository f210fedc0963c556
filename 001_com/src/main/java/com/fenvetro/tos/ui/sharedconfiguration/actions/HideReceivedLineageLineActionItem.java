/*
 * Builds and shows a right-click popup for one received lineage line, taken from the action
 * context's selection. A shown parent line gets a toggle at the top that flips its subscription.
 * Every line gets a single-entry remove item, and a parent with children to show also gets a
 * remove-all item at the bottom. Each remove listener removes the line or lines first and then
 * reports the removal to the click-stream reporter with the context descriptor.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigReceivedLineageLine;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationsClickStreamReporter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class HideReceivedLineageLineActionItem extends SharedConfigReceivedLineageColActionItem {

    public static final ActionKey KEY = new ActionKey("HIDE_RECEIVED_LINEAGE_LINE", ActionGroup.HIDDEN, 0);

    @Override
    public void executeAction(ActionContext actionContext) {
        SharedConfigReceivedLineageLine selectedLine = getSelectedItem(actionContext);
        JPopupMenu popup = new JPopupMenu();

        // The two branches split on isSubscribed, so a shown parent line gets exactly one of
        // Disable updates or Enable updates, followed by a separator. A line that is not a shown
        // parent gets neither.
        if (selectedLine.isShownParentLine() && selectedLine.isSubscribed()) {
            JMenuItem disableMenuItem = new JMenuItem(DISABLE_UPDATES);
            popup.add(disableMenuItem);
            popup.addSeparator();
            disableMenuItem.addActionListener(e -> selectedLine.setSubscribed(false));
        } else if (selectedLine.isShownParentLine() && !selectedLine.isSubscribed()) {
            JMenuItem enableMenuItem = new JMenuItem(ENABLE_UPDATES);
            enableMenuItem.addActionListener(e -> selectedLine.setSubscribed(true));
            popup.add(enableMenuItem);
            popup.addSeparator();
        }

        JMenuItem hideMenuItem = new JMenuItem(REMOVE_INSTANCE);
        // The descriptor is read from the action context when the item is clicked, not when the
        // menu is built.
        hideMenuItem.addActionListener(e -> removeLineAndLog(actionContext.getContextDescriptor(), selectedLine));
        popup.add(hideMenuItem);

        if (selectedLine.isShownParentLine() && selectedLine.hasChildrenToShow()) {
            JMenuItem hideAllMenuItem = new JMenuItem(REMOVE_ALL);
            hideAllMenuItem.addActionListener(e ->
                    removeAllLinesAndLog(actionContext.getContextDescriptor(), selectedLine));
            // The separator goes before the remove-all item, so it sits apart from the single
            // remove entry.
            popup.addSeparator();
            popup.add(hideAllMenuItem);
        }

        // Opens at the mouse position inside the component that got the click, so the action
        // context must carry a mouse event.
        popup.show(actionContext.getMouseEvent().getComponent(),
                actionContext.getMouseEvent().getX(), actionContext.getMouseEvent().getY());
    }

    static final String REMOVE_INSTANCE = LocalizerHook.getString_u("userbase.sharedconfiguration.actions.HideReceivedLineageLineActionItem.Remove", "Remove from history");
    static final String REMOVE_ALL = LocalizerHook.getString_u("userbase.sharedconfiguration.actions.HideReceivedLineageLineActionItem.RemoveAll", "Remove all from history");
    static final String DISABLE_UPDATES = LocalizerHook.getString_u("userbase.sharedconfiguration.actions.HideReceivedLineageLineActionItem.DisableUpdates", "Disable updates");
    static final String ENABLE_UPDATES = LocalizerHook.getString_u("userbase.sharedconfiguration.actions.HideReceivedLineageLineActionItem.EnableUpdates", "Enable updates");

    private static void removeLineAndLog(ContextDescriptor cd, SharedConfigReceivedLineageLine selectedItem) {
        selectedItem.removeMe();
        SharedConfigurationsClickStreamReporter.reportRemovedLine(cd, selectedItem);
    }

    private static void removeAllLinesAndLog(ContextDescriptor cd, SharedConfigReceivedLineageLine selectedItem) {
        selectedItem.removeMeAndMyChildren();
        SharedConfigurationsClickStreamReporter.reportRemovedAllLines(cd, selectedItem);
    }
}
