/*
 * Collects the orders of one OCO group and derives a group state and a filled fraction from them.
 * The state only moves forward in OCOGroupState declaration order. A final state reported while no
 * order is still non-final becomes CLOSED.
 */
package com.fenvetro.tos.orders.reactivator.handlers.oco;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.math.TosMath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class OCOGroup {
    private OCOGroupState state = OCOGroupState.INIT;
    private final List<OrderData> orders = new ArrayList<>();
    private boolean hasActiveOrders = false;
    private double filledFraction = 0;

    public void addOrder(OrderData order) {
        orders.add(order);
        if (!order.isFinal())
            hasActiveOrders = true;
        if (order.getStatus() == OrderStatus.FILLED)
            switchState(OCOGroupState.FILLED);
        // An EXPIRED order adds nothing to the filled fraction, even if it is partly filled. A
        // FILLED order with a fill does add its fraction.
        if (order.getStatus() == OrderStatus.EXPIRED)
            switchState(OCOGroupState.EXPIRED);
        else if (order.getFilledQuantity() != 0.0) {
            // Example: orders of 100 and 50 filled 40 and 10 give 0.4 + 0.2 = 0.6, so the working
            // fraction is 0.4 and the state is PART_FILLED.
            filledFraction += order.getFilledQuantity() / order.getQuantity();
            switchState(isFilled() ? OCOGroupState.FILLED : OCOGroupState.PART_FILLED);
        }
    }

    public double getWorkingFraction() {
        return 1.0 - filledFraction;
    }

    public Collection<OrderData> getOrders() {
        return orders;
    }

    public OCOGroupState getState() {
        OCOGroupState state = this.state;
        if (!hasActiveOrders && state.isFinal())
            state = OCOGroupState.CLOSED;
        return state;
    }

    private boolean isFilled() {
        // The 1e-12 tolerance lets sums that reach 1.0 only up to rounding count as filled.
        return TosMath.compare(filledFraction, 1.0, 1e-12) >= 0;
    }

    private void switchState(OCOGroupState newState) {
        // Enum order decides; for example, EXPIRED followed by PART_FILLED keeps EXPIRED.
        if (newState.compareTo(state) <= 0)
            return;
        state = newState;
    }
}
