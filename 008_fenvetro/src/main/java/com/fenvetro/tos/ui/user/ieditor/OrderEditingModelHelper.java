package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.OrderEditingModel;

public class OrderEditingModelHelper {

    private OrderEditingModelHelper() {}

    /**
     * The limit price row is always the first row.
     */
    public static int getLimitOffset() {
        return 0;
    }

    /**
     * Treats the order as editable.
     */
    public static int getStopOffset(OrderData order) {
        return getStopOffset(order, true);
    }

    /**
     * Returns the stop price row offset; a non-editable trailing stop skips one more row.
     * @param order order data
     * @param editable whether the order is editable
     * @return stop price row offset
     */
    public static int getStopOffset(OrderData order, boolean editable) {
        // The last rule row is the stop row; with 3 rows this gives 2, and a read-only trailing
        // stop gives 1.
        int result = OrderEditingModel.getInstance(order).getLinkPriceRulesRowsCount() - 1;

        // The result > 1 check keeps a reduced offset at 1 or more.
        if (result > 1 && !editable && order.getType().isTrailStop()) {
            result -= 1;
        }

        return result;
    }

}
