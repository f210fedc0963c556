/*
 * Sorts orders into three display statuses, each pairing a localized label with a predicate over
 * OrderData. getFilteredOrders keeps only orders that match at least one predicate. getStatus
 * assigns an order to the first matching status in declaration order, so the order of the
 * constants settles overlaps: an order that is still working and partly filled reports WORKING,
 * not FILLED.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.orders;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderBookCategory;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public enum FilterStatus {
    WORKING(
        LocalizerHook.getString_u("userbase.homescreentab.widgets.orders.FilterStatus.WorkingTxt", "Working"),
        o -> !o.isCancel() && !o.isFinal()
    ),
    /**
     * Matches any nonzero filled quantity, but since WORKING is tested first, only orders that are
     * canceled or final reach this status through getStatus.
     */
    FILLED(
        LocalizerHook.getString_u("userbase.homescreentab.widgets.orders.FilterStatus.FilledTxt", "Filled"),
        o -> !TosMath.isZero(o.getFilledQuantity())
    ),
    CANCELED(
        LocalizerHook.getString_u("userbase.homescreentab.widgets.orders.FilterStatus.CanceledTxt", "Canceled"),
    o -> o.getOrderBookCategory() == OrderBookCategory.CANCELLED    
    );

    Predicate<OrderData> predicate;
    String guiName;

    FilterStatus(String tabName, Predicate<OrderData> predicate) {
        this.guiName = tabName;
        this.predicate = predicate;
    }

    public static List<OrderData> getFilteredOrders(List<OrderData> orderList) {
        return orderList.stream()
            .filter(WORKING.predicate
                .or(FILLED.predicate)
                .or(CANCELED.predicate))
            .collect(Collectors.toList());
    }

    public static FilterStatus getStatus(OrderData orderData) {
        for (FilterStatus status : values())
            if (status.predicate.test(orderData)) return status;
        // Reached only when no predicate matches; getStatusString turns this into an empty string.
        return null;
    }

    public static String getStatusString(OrderData orderData) {
        FilterStatus status = getStatus(orderData);
        return status == null ? "" : status.getGuiName();
    }

    public String getGuiName() {
        return guiName;
    }
}
