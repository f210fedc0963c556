/*
 * Static helpers for sharing an order group. They check whether sharing is allowed and whether an
 * order can be shared, then build the share name, an image builder and a SharedConfigBuilder of
 * type ORDER. An order group counts as a single order only when it holds exactly one order and its
 * marker is null or ALONE. That test decides both the shared order type and the share name.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.config.SharedOrderType;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.screenshot.SharedOrderImageBuilder;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.screenshot.ImageBuilder;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collection;
import java.util.List;

public class OrderSharing {

    private OrderSharing() {
    }

    public static SharedConfigBuilder createConfigBuilder(OrderGroup orderGroup, ImageBuilder imageBuilder) {
        // The lambda delays serialization until the builder asks for the string.
        SharedConfigStringBuilder stringBuilder = () -> SharedOrderSerializer.convert(orderGroup);
        SharedConfigBuilder configBuilder = new SharedConfigBuilder(SharedConfigType.ORDER, stringBuilder, imageBuilder);
        // A single order takes its type from SharedOrderType.fromOrder, and every other group is
        // ADVANCED.
        configBuilder.setOrderType(getSharedOrderType(orderGroup));
        return configBuilder;
    }

    private static SharedOrderType getSharedOrderType(OrderGroup orderGroup) {
        if (isSingleOrder(orderGroup)) {
            return SharedOrderType.fromOrder((OrderData) orderGroup.getOrders().get(0));
        }
        return SharedOrderType.ADVANCED;
    }

    public static String buildShareName(OrderGroup orderGroup) {
        if (isSingleOrder(orderGroup)) {
            // A single order is named by its description without conditions, and any other group
            // is named by its marker's text.
            return DataFormatters.DEFAULT.appendOrderDescriptionWithoutConditions(new StringBuilder(),
                    (OrderData) orderGroup.getOrders().get(0), true, false).toString();
        }
        return orderGroup.getMarker().toString();
    }

    public static boolean isSingleOrder(OrderGroup orderGroup) {
        List<? extends OrderData> orders = orderGroup.getOrders();
        // A group with one order but a marker other than ALONE still counts as a group, not as a
        // single order.
        return orders != null && orders.size() == 1 &&
                (orderGroup.getMarker() == null || orderGroup.getMarker() == OrderGroupMarker.ALONE);
    }

    public static ImageBuilder createImageBuilderForDialog(OrderGroup orderGroup, AccountKey accountKey) {
        return new SharedOrderImageBuilder(orderGroup, accountKey, new SharedOrderImageBuilder.RepeatSettings(0,
                        1000, 10));
    }

    public static boolean canShareOrder(ContextDescriptor cd, OrderData order) {
        // Null orders, orders without legs and cancel orders are never shareable.
        if (order == null || order.getLegsCount() == 0 || order.isCancel()) {
            return false;
        }
        // A ticket id of 0 means no other order can share the ticket, so no account scan is
        // needed.
        if (order.getTicketId() == 0) {
            return true;
        }
        // Scans all orders of the same account, and rejects the order if any other order id
        // carries the same ticket id.
        Collection<OrderData> orders = OrderAgent.getAllOrders(cd, order.getAccountId()).values();
        for (OrderData otherOrder : orders) {
            if (otherOrder.getTicketId() == order.getTicketId() && otherOrder.getOrderId() != order.getOrderId()) {
                return false;
            }
        }

        return true;
    }

    public static boolean isAllowed(ContextDescriptor cd) {
        // All three conditions must hold: the current module is USERGUI, on-demand mode is off,
        // and the user has the SHARE_ORDER_TO_TOSMX permission.
        return CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI) &&
                !OnDemandModeProperty.KEY.isOnDemand(cd) &&
                UserPassportProperty.isAllowed(cd, FeaturePermission.SHARE_ORDER_TO_TOSMX);
    }
}
