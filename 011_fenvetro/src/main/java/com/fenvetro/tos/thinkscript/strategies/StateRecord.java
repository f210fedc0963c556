/*
 * Immutable row of trade history that joins an order's details with the amount, position, money
 * and trade P/L the caller supplies.
 */
package com.fenvetro.tos.thinkscript.strategies;

public class StateRecord {

    private final String side;
    private final int orderAmount;
    private final double position;
    private final double money;
    private final double tradePL;
    private final double tick;
    private final String strategyName;
    private final String fullSide;
    private final long time;
    private final String orderName;

    /**
     * The tick, sides, time and order name are read from the order once, here, so later changes to
     * the order do not reach the record. The name parameter becomes the strategy name, not the
     * order name.
     */
    public StateRecord(IOrder order, int orderAmount, double position, double money, double tradePL, String name) {
        this.strategyName = name;
        this.tick = order.getTick();
        this.side = order.getSide();
        this.fullSide = order.getFullSide();
        this.orderAmount = orderAmount;
        this.position = position;
        this.money = money;
        this.tradePL = tradePL;
        this.time = order.getTime();
        this.orderName = order.getName();
    }

    public double getTradePL() {
        return tradePL;
    }

    public String getFullSide() {
        return fullSide;
    }

    public long getTime() {
        return time;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public String getSide() {
        return side;
    }

    public int getOrderAmount() {
        return orderAmount;
    }

    public double getPosition() {
        return position;
    }

    public double getMoney() {
        return money;
    }

    public double getTick() {
        return tick;
    }

    public String getOrderName() {
        return orderName;
    }
}
