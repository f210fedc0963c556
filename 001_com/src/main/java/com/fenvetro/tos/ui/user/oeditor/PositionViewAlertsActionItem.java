/*
 * Context-menu action that opens a popup listing the alerts that match the selected symbols and
 * full-quote entities. isAvailable gates the menu item, the cursor and execution. It returns false
 * when user alerts are hidden or no alert central exists, and true only if some alert passes the
 * filter that createFilter builds. executeAction builds a context under the detached-frame anchor
 * and registers alert actions there. It then shows an AlertBookTable, backed by a model with the
 * same filter, in a popup next to the clicked component, and closing the popup detaches that
 * context.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.alert.AlertBookFilter;
import com.fenvetro.tos.ui.user.alert.AlertBookModel;
import com.fenvetro.tos.ui.user.alert.AlertBookTable;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.AlertDuplicateActionItem;
import com.fenvetro.tos.ui.user.util.AlertsIcon;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.DetailsTableUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PositionViewAlertsActionItem extends PositionActionItem {

    public PositionViewAlertsActionItem() {
        super(builder()
                .setName(ACTION_NAME)
                .setCursor(CursorInfo.TOS_VIEW_ALERTS.getCursor()));
    }

    @Override
    public Cursor getActionCursor(ActionContext action_context) {
        // A null cursor is returned when no alert matches, matching the null menu item in
        // createActionMenu.
        return isAvailable(action_context) ? super.getActionCursor(action_context) : null;
    }

    @Override
    public void executeAction(ActionContext context) {
        // The mouse event is required because the popup is anchored to the event's component.
        if (!isAvailable(context) || context.getMouseEvent() == null)
            return;

        ContextDescriptor parendCd = context.getContextDescriptor();
        // The new context hangs under the detached-context anchor of the caller's context rather
        // than under that context itself, and is detached again when the popup closes.
        ContextDescriptor cd = new ContextDescriptor(DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(parendCd));
        // The alert actions are relocated first, then the compose and share actions are registered
        // on the same context.
        AlertActionItem.relocateAlertActions(cd);
        // Register the duplicate and share alert actions for the alert view's context
        ActionRegistry.registerAction(cd, AlertActionItem.COMPOSE_ALERT, new AlertDuplicateActionItem());
        ActionRegistry.registerAction(cd, AlertActionItem.SHARE_ALERT, AlertActionItem.SHARE_ALERT_ACTION);

        AlertBookModel model = AlertBookModel.create(cd);
        // A new filter is built from the action context, using the same construction isAvailable
        // checked with.
        model.setFilter(createFilter(context));

		AlertBookTable table = UIName.set(new AlertBookTable(cd, model), "PositionViewAlertsActionItem.2");
        JScrollPane scrollPane = DetailsTableUtil.createScrollPane(table, 30);

		JPanel contentPanel = UIName.set(new JPanel(new BorderLayout()), "PositionViewAlertsActionItem.3");
        contentPanel.add(scrollPane, BorderLayout.CENTER);

        DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(TITLE, contentPanel), "PositionViewAlertsActionItem.1");
        // Closing the popup detaches the context created above, along with the actions registered
        // on it.
        popupMenu.setCloseListener(cd::detachFromParent);

        SeahorsePopupUtil.popup(popupMenu, context.getMouseEvent().getComponent());
    }

    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.oeditor.PositionViewAlertsActionItem.ActionName",
            "View alerts");
    private static final String TITLE = LocalizerHook.getString_u("userbase.oeditor.PositionViewAlertsActionItem.Title",
            "View Alerts");

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        // No menu entry appears unless at least one alert passes the filter.
        return isAvailable(action_context) ? createSimpleActionMenu(action_context) : null;
    }

    /**
     * Scans the alert central's alerts and stops at the first one the filter accepts; the menu,
     * the cursor and execution each repeat this scan.
     */
    private static boolean isAvailable(ActionContext context) {
        ContextDescriptor cd = context.getContextDescriptor();
        if (AlertsIcon.hideUserAlerts(cd))
            return false;

        AlertBookFilter filter = createFilter(context);
        AlertCentral ac = AlertCentral.lookup(cd);
        if (ac == null)
            return false;
        for (AlertData a : ac.getAlerts())
            if (filter.accept(a))
                return true;
        return false;
    }

    /**
     * The filter combines the context's symbols with its full-quote entities.
     */
    private static AlertBookFilter createFilter(ActionContext context) {
        List<FullQuoteEntity> fqe = context.getFullQuoteEntities();
        List<String> symbols = context.getSymbols();
        return new ViewAlertsFilter(symbols, fqe);
    }

}
