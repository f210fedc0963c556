/*
 * Provides the "Create alert..." action for symbol and order tables, which opens the alert editor
 * prefilled with an alert built from the action context. retrieveAlerts decides both availability
 * and content. It returns null in on-demand mode, without an editor, or without a quote symbol.
 * Otherwise it prefers a similar alert from the context's composite, or builds alerts from the
 * quote's orders, merging several into one MIXED limit alert. createActionMenu hides the item when
 * retrieveAlerts returns null. The menu item's click re-enters executeAction with an alert context
 * built from a single quote or composite. The clicked column can preset the alert field through
 * KEY2FIELD.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomMenuItem;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.alert.dialog.market.MarketAlertActionContext;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used by a symbols or orders table to create an alert for selected symbol.
 */
public class UniversalAlertActionItem extends AbstractActionItem {

    // Texts
    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.oeditor.UniversalAlertActionItem.CreateAlert", "Create alert...");

    /**
     * Maps symbol-column action keys to alert fields; an unmapped key yields null, so no field is
     * preset.
     */
    private static final Map<ActionKey, AlertField> KEY2FIELD = new HashMap<>();
    static {
        KEY2FIELD.put(SymbolActionItem.LAST,       AlertField.LAST);
        KEY2FIELD.put(SymbolActionItem.ASK,        AlertField.ASK);
        KEY2FIELD.put(SymbolActionItem.BID,        AlertField.BID);
        KEY2FIELD.put(SymbolActionItem.MARK,       AlertField.MARK);
        KEY2FIELD.put(SymbolActionItem.VOL_INDEX,  AlertField.VOL_INDEX);
        KEY2FIELD.put(SymbolActionItem.FRONT_VOL,  AlertField.FRONT_VOL);
        KEY2FIELD.put(SymbolActionItem.BACK_VOL,   AlertField.BACK_VOL);
        KEY2FIELD.put(SymbolActionItem.VOL_DIFF,   AlertField.VOL_DIFF);
        KEY2FIELD.put(SymbolActionItem.IMPLVOL,    AlertField.IMPL_VOL);
        KEY2FIELD.put(SymbolActionItem.DELTA,      AlertField.DELTA);
        KEY2FIELD.put(SymbolActionItem.SIZZLE,     AlertField.SIZZLE_IDX);
        KEY2FIELD.put(SymbolActionItem.CLOSE,      AlertField.CLOSE);
    }
    
    // ========== Action Item Overrides ==========
    
    public UniversalAlertActionItem() {
        super(ACTION_NAME);
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        // The action does nothing when no editor is available or when retrieveAlerts returns null.
        ContextDescriptor cd = actionContext.getContextDescriptor();
        AlertEditorDialog editor = AlertEditorDialog.getOrCreate(cd);
        if (editor == null)
            return;

        // try retrieve the most suitable data for the alert
        List<OrderDataNode> alerts = retrieveAlerts(actionContext);
        if (alerts == null)
            return;
        
        // retrieveAlerts returns at most one alert, because several orders are merged into a
        // singleton. An empty list opens the editor with null data.
        OrderDataNode data = alerts.isEmpty() ? null : alerts.get(0);
        editor.showDialog(actionContext.getCopyWithAdditionalData(data));
    }

    @Override
    public CustomMenuItem createActionMenu(final ActionContext actionContext) {
        // The whole retrieval runs each time the menu is built, only to decide whether to offer
        // the item.
        if (retrieveAlerts(actionContext) == null)
            return null;

        String name = getName();
        // The alert context is computed once when the menu is built and captured by the click
        // handler. The click copies every other part of the original context into a new
        // ActionContext.
        AlertActionContext alertActionContext = createAlertActionContext(actionContext);
        CustomMenuItem mi = UIName.set(new CustomMenuItem(name), "UniversalAlertActionItem.1");
        mi.addActionListener(e -> executeAction(new ActionContext(
            actionContext.getContextDescriptor(),
            actionContext.getBaseActionGroup(),
            actionContext.getActionKey(),
            alertActionContext,
            actionContext.getDataContainer(),
            actionContext.getMouseEvent())));
        mi.setIcon(TosIconFactory.getAlertIcon());
        return mi;
    }

    /**
     * A single quote entity wins. Otherwise a composite is set only when exactly one is present,
     * and with several of either the context is left empty.
     */
    private static AlertActionContext createAlertActionContext(ActionContext actionContext) {
        AlertActionContext alertActionContext = new MarketAlertActionContext();
        List<FullQuoteEntity> fullQuoteEntities = actionContext.getFullQuoteEntities();
        if (fullQuoteEntities.size() == 1) {
            alertActionContext.setFullQuote(fullQuoteEntities.get(0));
        } else {
            List<Composite<?>> composites = actionContext.getComposites();
            if (composites.size() == 1) alertActionContext.setComposite(composites.get(0));
        }
        return alertActionContext;
    }

    // ========== Implementation ==========

    public static List<OrderDataNode> retrieveAlerts(ActionContext actionContext) {
        ContextDescriptor cd = actionContext.getContextDescriptor();
        if (OnDemandModeProperty.KEY.isOnDemand(cd))
            return null;

        AlertEditorDialog editor = AlertEditorDialog.getOrCreate(cd);
        if (editor == null)
            return null;

        // A similar alert derived from the context's composite takes priority over building alerts
        // from the quote.
        OrderDataNode newSimilarAlert = OrderComposeAlertActionItem.createNewSimilarAlert(cd, OrderActionItem.getComposite(actionContext));
        if (newSimilarAlert != null)
            return Collections.singletonList(newSimilarAlert);

        FullQuoteEntity fullQuoteEntity = SymbolOrderActionItem.getFullQuoteEntity(actionContext);
        if (fullQuoteEntity == null || fullQuoteEntity.getSymbol() == null)
            return null;

        // A null result means no alert is possible, while an empty list still lets the editor open
        // without data.
        List<OrderDataNode> rawOrders = SymbolOrderActionItem.createOrders(cd, fullQuoteEntity, false, null, false);
        if (rawOrders == null)
            return null;

        List<OrderDataNode> orders = new ArrayList<>(rawOrders);
        for (int i = 0; i < orders.size(); i++) {
            // When there are several orders, each is marked MIXED before conversion; the list size
            // never changes because set only replaces elements.
            if (orders.size() != 1)
                orders.get(i).setSpread(Spread.MIXED);
            orders.set(i, OrderDataNodeFactory.createOrderAsAlert(orders.get(i)));
        }
        // Several alerts are merged into one MIXED LIMIT alert whose leg quantities are scaled by
        // their order's quantity. Orders of quantity 2 and 3, each with one leg of quantity 1,
        // give legs of 2 and 3.
        if (orders.size() > 1) {
            List<OrderLeg> legs = new ArrayList<>(orders.size());
            for (OrderDataNode orderDataNode : orders) {
                orderDataNode.getLegs().forEach(leg ->
                    legs.add(new OrderLeg(leg.getInstrument(), leg.getQuantity() * orderDataNode.getQuantity())));
            }
            OrderDataNode composite = OrderDataNodeFactory.createOrderAsAlert(new OrderData(Spread.MIXED, OrderType.LIMIT, legs));
            orders = Collections.singletonList(composite);
        }

        // The field from the clicked column applies to every alert. Only ASK also switches the
        // operator to LESS_OR_EQUAL, and other fields keep the default operator.
        AlertField alertField = getAlertField(actionContext);
        if (alertField != null) {
            for (OrderDataNode order : orders) {
                order.setAlertField(alertField);
                if (alertField == AlertField.ASK)
                    order.setAlertOperator(ConditionOperator.LESS_OR_EQUAL);
            }
        }
        return orders;
    }

    /**
     * The field is read from the column under the mouse when the event came from a NodeTable. The
     * bounds check drops clicks outside any column, where columnAtPoint returns -1. Keyboard or
     * menu invocations without a mouse event return null.
     */
    private static AlertField getAlertField(ActionContext actionContext) {
        MouseEvent me = actionContext.getMouseEvent();
        if (me != null) {
            Object source = me.getSource();
            if (source instanceof NodeTable) {
                NodeTable<?> quoteTable = (NodeTable<?>) source;
                int columnIndex = quoteTable.columnAtPoint(me.getPoint());
                if (columnIndex >= 0 && columnIndex < quoteTable.getColumnCount()) {
                    EntityColumn<?> entityColumn = quoteTable.getModel().getEntityColumn(columnIndex);

                    if (entityColumn instanceof TosAbstractEntityColumn) {
                        ActionKey actionKey = ((TosEntityColumn) entityColumn).getActionKey(actionContext.getContextDescriptor(), 0, 0, null);
                        return KEY2FIELD.get(actionKey);
                    }
                }
            }
        }
        return null;
    }
}
