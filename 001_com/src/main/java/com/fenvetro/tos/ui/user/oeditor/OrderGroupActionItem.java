/*
 * Provides a context-menu action that copies an existing order group of one type into the order
 * editor, either as a duplicate or reversed as an opposite. It is offered only when the clicked
 * order belongs to that group type, has a defined account key and an editor exists to receive the
 * copies. Executing it rechecks these plus an order union, then clears the editor into the group's
 * marker mode. New similar orders are created from the union members kept by OcoUnionOrderFilter,
 * with exchange set to BEST. Group type and any pair-trading condition are stamped before the
 * orders go to the inherited setOrdersForEditing.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.bracket.OrderUnion;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;

public class OrderGroupActionItem extends OrderSimilarActionItem {
    private static final String DUPLICATE = LocalizerHook.getString_u("userbase.oeditor.OrderGroupActionItem.Duplicate",
            "Create Duplicate %s Group");
    private static final String OPPOSITE = LocalizerHook.getString_u("userbase.oeditor.OrderGroupActionItem.Opposite",
            "Create Opposite %s Group");

    public OrderGroupActionItem(OrderEditorPanel editor_panel, boolean reverse, OrderGroupType groupType) {
        // The label is the chosen template with the string form of groupType in place of %s;
        // reverse is also passed on to the builder.
        super(builder().setName(String.format(reverse ? OPPOSITE : DUPLICATE, groupType)).setReverse(reverse));
        this.editor_panel = editor_panel;
        this.groupType = groupType;
    }

    @Override
    public void executeAction(ActionContext action_context) {
        ContextDescriptor cd = action_context.getContextDescriptor();
        final OrderData order = getOrder(action_context);
        OrderUnion<OrderData> orderUnion = action_context.getOrderUnion();
        // Any failed check ends the action without feedback, so the menu does nothing rather than
        // half-filling the editor.
        if (!isAvailableFor(action_context, (Composite) order)
            || order.getOrderGroupType() != groupType
            || !order.getAccountKey().isDefined()
            || orderUnion == null) {
            // silently ignore
            return;
        }
        if (editor_key.getValue(cd) == null) {
            // no editor to put the orders into
            return;
        }
        // The editor is switched to the group's marker mode and emptied before the copies are
        // added, so they replace its contents.
        editor_panel.ensureModeSetAndClear(groupType.getMarker());

        // initialize orders with created ones
        List<OrderData> orders = orderUnion.getAll().stream()
            .filter(new OcoUnionOrderFilter(order.getOrderGroupId(), orderUnion))
            .map(OrderData::createNewSimilarOrder)
            .peek(orderData -> orderData.setExchange(Exchange.BEST))
            .collect(Collectors.toList());
        // Taken from the clicked order only when the filter kept at least one order.
        PairTradingCondition ptc = !orders.isEmpty() ? order.getPairTradingCondition() : null;
        setOrdersForEditing(action_context, orders, ptc);
    }

    private final OrderEditorPanel editor_panel;
    private final OrderGroupType groupType;

    private void setOrdersForEditing(ActionContext action_context, Collection<OrderData> orders, PairTradingCondition ptc) {
        // Every copy gets the action's group type, which the PAIR check below then tests.
        for (OrderData order : orders) {
            order.setOrderGroupType(groupType);
        }
        // Because all orders now share groupType, the condition reaches all of them for a PAIR
        // group and none otherwise.
        if (ptc != null) {
            for (OrderData order : orders) {
                if (order.getOrderGroupType() == OrderGroupType.PAIR) {
                    order.setPairTradingCondition(ptc);
                }
            }
        }
        setOrdersForEditing(action_context, orders);
    }

    @Override
    public boolean isActionAvailable(ActionContext context) {
        // Never offered in a detached order entry.
        if (isDetachedOrderEntry(context))
            return false;
        OrderData order = getOrder(context);
        return isAvailableFor(context, (Composite) order)
            && order.getOrderGroupType() == groupType
            && order.getAccountKey().isDefined() && editor_key.getValue(context.getContextDescriptor()) != null;
    }

    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        // Returns null when unavailable, so callers must skip a null menu item.
        return isActionAvailable(context) ? createSimpleActionMenu(context) : null;
    }
}
