/*
 * Extends the base order entry configuration so that the symbol selector group is stored with the
 * preferences and restored after the orders are loaded. The editor always receives exactly one
 * order group marked ALONE. A dummy order replaces the saved orders when there are none or when
 * the first one is not single-leg. createOrderDataNodes wraps one order as a single node tagged
 * for the detached order editor.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collections;
import java.util.List;

public class DetachedOrderEntryConfigModel extends OrderEntryConfigModel {
    public DetachedOrderEntryConfigModel(ContextDescriptor cd, OrderEditor orderEditor) {
        super(cd, orderEditor);
    }

    @Override
    public void storeConfiguration(Preferences prefs) {
        super.storeConfiguration(prefs);
        SymbolSelector.storeGroup(cd, prefs);
    }

    /**
     * Only the first order's leg count is checked; when it has one leg, the whole list is kept.
     * The steps run in this order: add the group, set up the symbol selector with the first
     * order's symbol, then restore the selector group from the preferences.
     */
    @Override
    protected void initTableOrders(Preferences prefs, OrderEditor orderEditor, List<OrderDataNode> orders, OrderGroupMarker marker) {
        // orders are always shown as a standalone group here
        if (marker != OrderGroupMarker.ALONE) {
            marker = OrderGroupMarker.ALONE;
        }

        if (orders.isEmpty() || orders.get(0).getLegsCount() != 1) {
            // no orders or no single-leg order -> create dummy order
            OrderData dummyOrder = OrderDataFactory.createOrderForInstrument(OrderDataNode.createDummyInstrument(""));
            orders = createOrderDataNodes(dummyOrder);
        }
        OrderDataNode order = orders.get(0);
        replaceInvalidSymbol(order);

        orderEditor.addOrders(new OrderGroupEntity(marker, orders));
        orderEditor.setupSymbolSelector(order.getSymbol());

        SymbolSelector.restoreGroup(cd, prefs);
    }

    /**
     * This returns an immutable one-element list, so callers cannot add orders to it.
     */
    public static List<OrderDataNode> createOrderDataNodes(OrderData order) {
        OrderDataNode orderDataNode = OrderDataNodeFactory.fromOrder(order);
        orderDataNode.setTag(OrderTag.DETACHED_ORDER_EDITOR.getTagString());
        return Collections.singletonList(orderDataNode);
    }
}
