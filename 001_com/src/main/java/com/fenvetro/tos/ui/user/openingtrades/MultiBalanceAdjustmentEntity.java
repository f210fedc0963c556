/*
 * Wraps a multi-leg order as one table row whose legs show as sub-rows, and reports order-level
 * price and P/L from those legs. The constructor builds the row itself from leg 0, then adds one
 * BalanceAdjustmentEntity per leg, leg 0 included, to additionalAdjustments. It also records the
 * order's cost, side and quantity. The price and P/L overrides sum quantity times price times DV
 * over every leg entity, then subtract the recorded cost or divide by the recorded quantity. The
 * leg list is filled once in the constructor and only read afterwards, and it needs at least one
 * leg, since three methods read its first element.
 */
package com.fenvetro.tos.ui.user.openingtrades;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.AbstractInstrumentPricing;

import java.util.ArrayList;
import java.util.List;

/**
 * The extension of {@link BalanceAdjustmentEntity} that supports
 * cases when entity contains several adjustments and displays them as sub-nodes.
 * It lets access several adjustments records while calling {@link MultiBalanceAdjustmentEntity#getBalanceAdjustment(int)}
 * and treat them as a single transaction in the whole.
 */
public class MultiBalanceAdjustmentEntity extends BalanceAdjustmentEntity {

    /**
     * One entity per order leg, in leg order, with index 0 being leg 0; this wrapper's own balance
     * and adjustment duplicate leg 0.
     */
    private final List<BalanceAdjustmentEntity> additionalAdjustments = new ArrayList<>();

    /**
     * Order-level cost is the baseline that getPLOpen subtracts from the legs' summed value.
     */
    private final double cost;
    private final boolean isBuy;
    /**
     * Order quantity, the divisor for the weighted sim and mark prices.
     */
    private final double quantity;

    public MultiBalanceAdjustmentEntity(OrderData orderData, AbstractInstrumentPricing pricing) {
        // The wrapper's own balance and adjustment come from leg 0 only; the other legs reach the
        // table through additionalAdjustments.
        super(createBalance(orderData.getLeg(0), orderData.getPrice()),
                createAdjustment(orderData.getTime(), orderData.getLeg(0)),
                orderData.getPrice(),
                pricing);
        long time = orderData.getTime();
        for (int i = 0; i < orderData.getLegsCount(); i++) {
            OrderLeg leg = orderData.getLeg(i);
            BalanceAdjustmentEntity balAdjEntity = new BalanceAdjustmentEntity(
                    createBalance(leg, orderData.getPrice()),
                    createAdjustment(time, leg),
                    orderData.getPrice(),
                    pricing);
            additionalAdjustments.add(balAdjEntity);
        }
        // Order quantity times order price times leg 0's DV: quantity 2 at price 1.5 with DV 100
        // gives a cost of 300.
        this.cost = orderData.getQuantity() * orderData.getPrice() * orderData.getLeg(0).getInstrument().getDV();
        isBuy = orderData.getLeg(0).getOrderSide() == OrderSide.BUY;
        this.quantity = orderData.getQuantity();
    }

    private static Balance createBalance(OrderLeg leg, double price) {
        return new Balance.Builder()
                .setInstrument(leg.getInstrument())
                .setBalance(leg.getQuantity())
                .setTodayCost(price * leg.getQuantity() * leg.getInstrument().getDV())
                .build();
    }

    /**
     * The adjustment's cost uses the instrument's current price, while createBalance's today cost
     * uses the order price passed in.
     */
    private static BalanceAdjustment createAdjustment(long time, OrderLeg leg) {
        return new BalanceAdjustment.Builder()
                .setTime(time)
                .setAmount(leg.getQuantity())
                .setCost(leg.getInstrument().getPrice() * leg.getQuantity() * leg.getInstrument().getDV())
                .setTransferType(TransferType.TRADE)
                .build();
    }

    public int getBalanceAdjustmentsCount() {
        return additionalAdjustments.size();
    }

    /**
     * @param offset 0 to obtain this instance, other valued will
     *               result in instances from additionalAdjustments list
     * @return actual balance adjustment entity
     */
    public BalanceAdjustmentEntity getBalanceAdjustment(int offset) {
        // Offset 0 returns the wrapper, not element 0 of additionalAdjustments; any other offset
        // indexes the list directly, so an offset above count minus one throws
        // IndexOutOfBoundsException.
        return offset == 0 ? this : additionalAdjustments.get(offset);
    }

    /**
     * Overrides the P/L to calc it by summing all sub-entities.
     */
    @Override
    public double getPLOpen(PlDisplayMethod plDisplayMethod) {
        if (shouldOverridePLByZero())
            return 0;

        // Sums each leg's quantity times sim price times DV: legs of quantity 2 at sim 3 and
        // quantity -2 at sim 1, with DV 100, give 400, and against a cost of 300 the P/L is 100.
        double simCost = 0;
        for (BalanceAdjustmentEntity adjustment : additionalAdjustments) {
            simCost += adjustment.getQuantity() * adjustment.getSimPrice() * adjustment.getInstrument().getDV();
        }
        return simCost - cost;
    }

    @Override
    protected boolean shouldOverridePLByZero() {
        // The first leg entity decides for the whole order.
        return additionalAdjustments.get(0).shouldOverridePLByZero();
    }

    /**
     * @return the weighted simprice
     */
    @Override
    public double getSimPrice() {
        double simPrice = 0;
        for (BalanceAdjustmentEntity adjustment : additionalAdjustments) {
            simPrice += adjustment.getQuantity() * adjustment.getSimPrice() * adjustment.getInstrument().getDV();
        }
        // Divides the DV-weighted sum by order quantity and leg 0's DV, so the 400 sum with order
        // quantity 2 and DV 100 gives 2. A quantity of zero yields infinity or NaN under double
        // division rather than an exception.
        return simPrice / quantity / additionalAdjustments.get(0).getInstrument().getDV();
    }

    @Override
    public double getMarkPrice() {
        double markPrice = 0;
        for (BalanceAdjustmentEntity adjustment : additionalAdjustments) {
            // Same weighting as getSimPrice, but with each leg instrument's current price in place
            // of its sim price.
            markPrice += adjustment.getQuantity() * adjustment.getInstrument().getPrice() * adjustment.getInstrument().getDV();
        }
        return markPrice / quantity / additionalAdjustments.get(0).getInstrument().getDV();
    }

    public boolean isBuy() {
        return isBuy;
    }
}
