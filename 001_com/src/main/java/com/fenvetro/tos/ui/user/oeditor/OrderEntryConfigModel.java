/*
 * Saves and restores the order group of an order editor through configuration preferences.
 * Everything lives under a GROUP node: a 4-decimal-quantity flag, the group marker, and one child
 * node per order named ORDER_0, ORDER_1 and so on. storeConfiguration writes the editor's orders
 * by index, and loadConfiguration reads them back with the parser selected by the flag. The
 * rebuilt list goes to initTableOrders, which restores the first order's symbol and adds the group
 * to the editor.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.util.DataParsers;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.SymbolUtil;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class OrderEntryConfigModel implements Configurable {
    /**
     * The same order node is read with either 2 or 4 decimal places in quantity, depending on the stored flag.
     */
    @NonNls
    private static final String ORDER_PREFIX = "ORDER";
    private static final Node<OrderData> ORDER = Node.withCodecs(ORDER_PREFIX, OrderData::toString,
            s -> DataParsers.DEFAULT.parseOrder(s, new ParsePosition(0)));
    private static final Node<OrderData> ORDER_4DP = Node.withCodecs(ORDER_PREFIX, OrderData::toString,
            s -> DataParsers.DEFAULT_4DP.parseOrder(s, new ParsePosition(0)));

    /**
     * The marker is stored as its code and looked up again with OrderGroupMarker.find.
     */
    private static final Node<OrderGroupMarker> MARKER = Node.withCodecs("MARKER", OrderGroupMarker::getCode, OrderGroupMarker::find);
    private static final Node<Boolean> ALLOW_4DP_IN_QTY = Node.ofBoolean("ALLOW_4DP_IN_QTY");

    @NonNls
    private static final String GROUP_PREFIX = "GROUP";
    @NonNls
    private static final String INVALID_SYMBOL = "INVALIDSYMBOL";

    protected final OrderEditor orderEditor;
    protected final ContextDescriptor cd;

    public OrderEntryConfigModel(ContextDescriptor cd, OrderEditor orderEditor) {
        this.orderEditor = orderEditor;
        this.cd = cd;
    }

    @Override
    public void loadConfiguration(Preferences prefs) {
        Preferences groupNode = prefs.node(GROUP_PREFIX);
        boolean allow4dpInQty = groupNode.get(ALLOW_4DP_IN_QTY);
        OrderGroupMarker marker = groupNode.get(MARKER);
        List<OrderDataNode> orders = new ArrayList<>();
        // Order nodes are read by consecutive index until the first missing one, so with ORDER_0,
        // ORDER_1 and ORDER_3 present only the first two are loaded.
        for (int i = 0;; i ++) {
            String orderNodeName = getOrderNodeName(i);
            if (!groupNode.hasNode(orderNodeName))
                break;
            OrderData order = allow4dpInQty ?
                    groupNode.node(orderNodeName).get(ORDER_4DP) :
                    groupNode.node(orderNodeName).get(ORDER);
            // Entries that parse to null are skipped; the rest keep their stored order.
            if (order != null)
                orders.add(OrderDataNodeFactory.fromOrder(order, allow4dpInQty));
        }
        initTableOrders(prefs, orderEditor, orders, marker);
    }

    @Override
    public void storeConfiguration(Preferences prefs) {
        Preferences group = prefs.node(GROUP_PREFIX);
        // The flag records the platform check at save time and decides on load which parser reads
        // every order in the group.
        ALLOW_4DP_IN_QTY.put(group, Utils.isSchwabPlatform(cd));
        MARKER.put(group, orderEditor.getGroupMarker());
        List<OrderDataNode> orders = orderEditor.getOrderGroup(true).getOrders();
        for (int i = 0; i < orders.size(); i++) {
            OrderDataNode order = orders.get(i);
            String symbol = order.getSymbol();
            // Only the first leg's instrument is changed, and only when the order has legs and
            // SymbolUtil.isValidSymbol returns non-null for its symbol; the placeholder goes into
            // the editor's own order object before it is written.
            if (SymbolUtil.isValidSymbol(symbol) != null && order.getLegsCount() > 0) {
                order.getLeg(0).getInstrument().setSymbol(INVALID_SYMBOL);
            }
            ORDER.put(group.node(getOrderNodeName(i)), order);
        }
    }

    /**
     * This version ignores prefs and always adds the group to the editor, even when the list is
     * empty.
     */
    protected void initTableOrders(@SuppressWarnings("unused") Preferences prefs, OrderEditor orderEditor, List<OrderDataNode> orders, OrderGroupMarker marker) {
        if (!orders.isEmpty()) {
            // replace invalid symbol back just from first order
            replaceInvalidSymbol(orders.get(0));
        }
        orderEditor.addOrders(new OrderGroupEntity(marker, orders));
    }

    /**
     * Replaces the invalid symbol placeholder of the order with an empty symbol.
     */
    protected static void replaceInvalidSymbol(OrderDataNode order) {
        if (INVALID_SYMBOL.equals(order.getSymbol()) && order.getLegsCount() > 0) {
            order.getLeg(0).getInstrument().setSymbol("");
        }
    }

    /**
     * Index 0 gives ORDER_0; loading and storing must use the same naming for orders to
     * round-trip.
     */
    private static String getOrderNodeName(int index) {
        return "ORDER_" + index;
    }
}
