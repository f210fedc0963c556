/*
 * Captures a snapshot of a liquidation for auditing: the initial data, the bid, ask, last and mark
 * prices per instrument key, the positions, and the IDs of the liquidation orders. The constructor
 * splits the given orders into canceled IDs and all other IDs. Everything else is stored as
 * passed, and the getters return those same objects. Serialization goes through a
 * LiquidationAuditSerializer that is registered when the class loads.
 */
package com.fenvetro.tos.autoliq;

import com.fenvetro.tos.audit.serialization.impl.LiquidationAuditSerializer;
import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.OrderStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiquidationAuditData implements Serializable {
    private static final long serialVersionUID = 5002326010739451416L;

    private final LiquidationInitialData liquidationInitialData;
    private final Map<String, Double> instrumentsBid;
    private final Map<String, Double> instrumentsAsk;
    private final Map<String, Double> instrumentsLast;
    private final Map<String, Double> instrumentsMark;
    private final List<Position> positions;
    private final List<Long> liqOrderIds;
    private final List<Long> canceledOrderIds;

    static {
        // Registers a dedicated serializer instance, unlike the wrappers, which register only
        // their class.
        SerializerFactory.register(LiquidationAuditData.class, new LiquidationAuditSerializer());
    }

    /**
     * Mark comes before last in the parameter list, unlike the field order, so callers must pass
     * the maps in this order.
     */
    public LiquidationAuditData(LiquidationInitialData liquidationInitialData,
                                Map<String, Double> instrumentsBid,
                                Map<String, Double> instrumentsAsk,
                                Map<String, Double> instrumentsMark,
                                Map<String, Double> instrumentsLast,
                                List<Position> positions,
                                List<OrderData> allLiqOrders) {
        this.liquidationInitialData = liquidationInitialData;
        this.instrumentsBid = instrumentsBid;
        this.instrumentsAsk = instrumentsAsk;
        this.instrumentsLast = instrumentsLast;
        this.instrumentsMark = instrumentsMark;
        // The maps and positions are kept by reference, so later changes made by the caller show
        // up in this snapshot.
        this.positions = positions;
        this.liqOrderIds = new ArrayList<>();
        this.canceledOrderIds = new ArrayList<>();

        // Only CANCELED orders go to canceledOrderIds, and every other status goes to liqOrderIds.
        // In both lists the IDs keep the order of allLiqOrders.
        for (OrderData orderData : allLiqOrders) {
            if (orderData.getStatus() == OrderStatus.CANCELED) {
                this.canceledOrderIds.add(orderData.getOrderId());
            } else {
                this.liqOrderIds.add(orderData.getOrderId());
            }
        }
    }

    public LiquidationInitialData getLiquidationInitialData() {
        return liquidationInitialData;
    }

    public Map<String, Double> getInstrumentsBid() {
        return instrumentsBid;
    }

    public Map<String, Double> getInstrumentsAsk() {
        return instrumentsAsk;
    }

    public Map<String, Double> getInstrumentsLast() {
        return instrumentsLast;
    }

    public Map<String, Double> getInstrumentsMark() {
        return instrumentsMark;
    }

    public List<Position> getPositions() {
        return positions;
    }

    /**
     * Returns the internal list itself, so callers can modify it.
     */
    public List<Long> getLiqOrderIds() {
        return liqOrderIds;
    }

    public List<Long> getCanceledOrderIds() {
        return canceledOrderIds;
    }
}
