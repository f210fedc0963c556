/*
 * Order-group template that sets one fixed order type on each non-alert order whose editing helper
 * allows it. When a context descriptor is present, it then applies the user's default stop type.
 * Group creation itself is delegated to OrderGroupTemplate.SIMPLE after the nodes are edited, and
 * availability depends only on whether the instrument accepts the fixed order type.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderGroupTemplateInterface;
import com.fenvetro.tos.orders.template.OrderGroupTemplateUtil;
import com.fenvetro.tos.orders.template.OrderTemplateContext;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.order.TosOrderEditingHelper;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeEditingModel;
import com.fenvetro.tos.util.OrderEditingHelperProvider;

import java.util.List;

public class SimpleTemplateWithOrderType implements OrderGroupTemplateInterface<OrderDataNode> {

    private final OrderType orderType;
    /**
     * May be null. In that case createOrderGroup skips the stop-type defaults.
     */
    private final ContextDescriptor cd;

    public SimpleTemplateWithOrderType(OrderType orderType, ContextDescriptor cd) {
        this.orderType = orderType;
        this.cd = cd;
    }

    @Override
    public OrderGroup createOrderGroup(
        OrderTemplateContext contex, List<? extends OrderDataNode> toAdd, boolean reverse)
    {
        OrderEditingHelperProvider editingHelperProvider = new OrderEditingHelperProvider();
        for (OrderDataNode order : toAdd) {
            if (order.isAlert()) {
                continue;
            }
            // An order whose helper does not list this type keeps its current order type. It still
            // receives the stop-type default below.
            List<OrderType> allowedOrderTypes = editingHelperProvider.getHelper(order).getOrderTypes();
            if (allowedOrderTypes.contains(orderType)) {
                TosOrderEditingHelper editingHelper =
                    new TosOrderEditingHelper(cd, editingHelperProvider.getHelper(order));
                OrderDataNodeEditingModel.setOrderType(editingHelper, orderType, order, 0);
            }
            if (cd != null) {
                // Runs after the order type is set, because the stop-type correction checks
                // whether the current type has a stop price.
                OrderTemplateHelper.applyDefaulStopType(cd, order);
            }

        }
        // The group is built from the same toAdd nodes that were edited above.
        return OrderGroupTemplate.SIMPLE.createOrderGroup(contex, toAdd, reverse);
    }

    @Override
    public boolean isBasicTemplate() {
        // Reports the same basic status as the SIMPLE template it delegates to.
        return OrderGroupTemplate.SIMPLE.isBasicTemplate();
    }

    @Override
    public boolean isAvailableFor(Instrument instrument) {
        return OrderGroupTemplateUtil.isOrderTypeOk(instrument, orderType);
    }

    public OrderType getOrderType() {
        return orderType;
    }

}
