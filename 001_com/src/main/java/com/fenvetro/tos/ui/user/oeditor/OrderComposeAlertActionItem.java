/*
 * Provides the "Create alert..." menu action, which builds a new alert from an existing alert or
 * from an order book entry. isAvailableFor builds a candidate alert and enables the action only
 * when that succeeds. createNewAlert copies an alert and drops its links to earlier records. The
 * menu item is given the alert icon.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.AlertEditableActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.ui.user.util.SimplifiedAlertActionContext;

import javax.swing.JMenuItem;

public class OrderComposeAlertActionItem extends AlertEditableActionItem {

    public OrderComposeAlertActionItem() {
        super(ACTION_NAME);
    }

    @Override
    protected OrderDataNode createNewAlert(OrderDataNode alert) {
        OrderDataNode result = new OrderDataNode(alert);
        // The ticket, referenced order and user note ids are reset to 0, so the copy does not
        // point at the source alert's records.
        result.setTicketId(0);
        result.setRefOrderId(0);
        result.setUserNoteId(0);
        // The price is marked fixed only when one is present, meaning it is not NaN.
        if (!Double.isNaN(result.getPrice()))
            result.setPriceFixed(true);
        return result;
    }

    @Override
    protected boolean isAvailableFor(ActionContext action_context, Composite<?> entity) {
        ContextDescriptor cd = action_context.getContextDescriptor();
        // Without an editor for this context the action is unavailable, and no alert is built.
        if (editor_key.getValue(cd) == null)
            return false; // no editor - no action
        if (isDrawingAlert(entity)) 
            return false;
        // The entity is replaced with its similar order, or with null if it is not an
        // OrderBookEntity. A null entity makes createNewSimilarAlert return null, so the action is
        // unavailable.
        entity = entity instanceof OrderBookEntity ? (Composite<?>) ((OrderBookEntity) entity).createNewSimilarOrder() : null;
        return createNewSimilarAlert(cd, entity) != null;
    }

    private static boolean isDrawingAlert(Composite<?> entity) {
        // The casts rely on an alert OrderDataNode also being a SimplifiedAlertActionContext. A
        // null alert field means the alert is not a drawing alert.
        return entity instanceof OrderDataNode && ((OrderDataNode) entity).isAlert() &&
               ((SimplifiedAlertActionContext)entity).getAlertField() != null &&
                ((SimplifiedAlertActionContext)entity).getAlertField().getAlertType() == AlertType.DRAWING;
    }

    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.oeditor.OrderComposeAlertActionItem.ActionName",
            "Create alert...");

    static OrderDataNode createNewSimilarAlert(ContextDescriptor cd, Composite<?> entity) {
        OrderDataNode result;
        if (entity instanceof OrderDataNode && ((OrderDataNode) entity).isAlert()) {
            result = OrderDataNodeFactory.createNewSimilarOrderAsAlert((OrderDataNode) entity);
        } else {
            result = entity instanceof OrderBookEntity ? OrderDataNodeFactory.createOrderAsAlert(
                    ((OrderBookEntity) entity).createNewSimilarOrder()) : null;
        }
        // Only a successfully built alert gets status NEW and symbol initialization. An entity
        // that is neither an alert node nor an order book entry returns null.
        if (result != null) {
            result.setAlertStatus(AlertStatus.NEW);
            SymbolAlertActionItem.init(cd, result);
        }
        return result;
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        JMenuItem menuItem = super.createActionMenu(action_context);
        if (menuItem != null) {
            menuItem.setIcon(TosIconFactory.getAlertIcon());
        }
        return menuItem;
    }

}
