package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.bracket.OrderUnion;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.JMenuItem;

/**
 * Duplicates a trigger order together with the source orders of its groups.
 * Availability, group identifying, filtering, and data preparation are an extension of the base functionality.
 */
public class OrderTriggerActionItem extends OrderSimilarActionItem {

    private static final String ACTION_NAME = LocalizerHook.getString_u(
        "userbase.oeditor.OrderTriggerActionItem.ActionName", "Duplicate 1st trg OCO");
    private static final String ACTION_NAME_2_OCO = LocalizerHook.getString_u(
        "userbase.oeditor.OrderTriggerActionItem.ActionName2OCO", "Duplicate 1st trg 2 OCO");
    private static final String ACTION_NAME_3_OCO = LocalizerHook.getString_u(
        "userbase.oeditor.OrderTriggerActionItem.ActionName3OCO", "Duplicate 1st trg 3 OCO");

    private final OrderEditorPanel editorPanel;

    public OrderTriggerActionItem(OrderEditorPanel editorPanel) {
        // No name is set here because getName derives the label from the group count. Price
        // locking keeps the builder default of true.
        super(builder().setReverse(false));
        this.editorPanel = editorPanel;
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        // This must pass before extractOrderGroupMarker, which throws on a null order union.
        if (!isTriggerGroupElement(actionContext)) {
            // just for case
            return;
        }
        // The base executeAction's strategy reset, exchange default and UI tagging are not applied
        // here. The editor mode is set from the group count before the orders are passed.
        editorPanel.ensureModeSetAndClear(extractOrderGroupMarker(actionContext.getOrderUnion()));
        setOrdersForEditing(actionContext, createNewOrders(actionContext));
    }

    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        return isTriggerGroupElement(context) ? createSimpleActionMenu(context) : null;
    }

    @Override
    protected String getName(ActionContext context) {
        // This requires a non-null order union and throws otherwise.
        switch (extractOrderGroupMarker(context.getOrderUnion())) {
            case FIRST_TRIGGERS_3_OCO:
                return ACTION_NAME_3_OCO;
            case FIRST_TRIGGERS_2_OCO:
                return ACTION_NAME_2_OCO;
            // Any count other than 2 or 3, including 1 and more than 3, falls back to the
            // single-OCO label.
            case FIRST_TRIGGERS_OCO: // go through
            default:
                return ACTION_NAME;
        }
    }

    private boolean isTriggerGroupElement(ActionContext context) {
        OrderData contextOrder = getOrder(context);
        OrderUnion<OrderData> orderUnion = context.getOrderUnion();
        // it is available if the order can be duplicated and account is defined
        if (!isAvailableFor(context, (Composite) contextOrder) || !contextOrder.getAccountKey().isDefined()) {
            return false;
        }
        // it is available if order is trigger group element with at least one child
        return orderUnion != null && orderUnion.getTriggerOrder() != null && !orderUnion.getGroups().isEmpty();
    }

    /**
     * Returns copies of the trigger order and the source orders of its groups triggered by it.
     *
     * @param context the action context
     * @return new orders collection
     */
    private static Collection<OrderData> createNewOrders(ActionContext context) {
        List<OrderData> orders = new ArrayList<>();
        // The trigger copy always comes first in the result, followed by its children in group
        // order.
        OrderUnion<OrderData> orderUnion = context.getOrderUnion();
        // process trigger
        orders.add(orderUnion.getTriggerOrder());
        // process children
        orderUnion.getGroups().stream()
            .flatMap(Collection::stream)
            // OCO with matched triggerOrderId
            .filter(o -> o.getTriggerOrderId() == orderUnion.getTriggerOrder().getOrderId())
            // only SOURCE orders
            .filter(OrderData::isSource)
            .forEach(orders::add);
        // normalize
        List<OrderData> result = new ArrayList<>(orders.size());
        for (OrderData order : orders) {
            OrderData copy = order.createNewSimilarOrder();
            // The exchange is always overwritten with BEST, whatever the source had. The base
            // action only fills in a missing exchange.
            copy.setExchange(Exchange.BEST);
            result.add(copy);
        }
        return result;
    }

    private static OrderGroupMarker extractOrderGroupMarker(OrderUnion<OrderData> orderUnion) {
        Objects.requireNonNull(orderUnion, "orderUnion");
        // For example, 3 groups give the 3-OCO marker and 4 groups give the plain OCO marker.
        int groupsSize = orderUnion.getGroups().size();
        if (groupsSize == 3) {
            return OrderGroupMarker.FIRST_TRIGGERS_3_OCO;
        }
        if (groupsSize == 2) {
            return OrderGroupMarker.FIRST_TRIGGERS_2_OCO;
        }
        return OrderGroupMarker.FIRST_TRIGGERS_OCO;
    }
}
