// Stand-in for the chart engine (com.fenvetro.toschart): an order, alert or trade shown on a chart.
package com.fenvetro.toschart.facade;

import java.util.Arrays;

public class ChartedOrder {
    /**
     * What a charted order is.
     */
    public enum Type {
        ORDER,
        ALERT,
        TRADE
    }

    private Type type;
    private long chartedOrderId;
    private long refChartedOrderId;
    private long orderGroupId;
    private long time;
    private long closeTime;
    private String underlyingSymbol;
    private double quantity;
    private double workingQuantity;
    private double price;
    private double stopPrice = Double.NaN;
    private double chartPrice = Double.NaN;
    private int status;
    private boolean changeable;
    private boolean userNote;
    private String description;
    private String typeDescription;
    private String expression;
    private String[] legSymbols = new String[0];
    private double[] legQuantities = new double[0];
    private double[] legPrices = new double[0];

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public long getChartedOrderId() {
        return chartedOrderId;
    }

    public void setChartedOrderId(long chartedOrderId) {
        this.chartedOrderId = chartedOrderId;
    }

    public long getRefChartedOrderId() {
        return refChartedOrderId;
    }

    public void setRefChartedOrderId(long refChartedOrderId) {
        this.refChartedOrderId = refChartedOrderId;
    }

    public long getOrderGroupId() {
        return orderGroupId;
    }

    public void setOrderGroupId(long orderGroupId) {
        this.orderGroupId = orderGroupId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    public void setUnderlyingSymbol(String underlyingSymbol) {
        this.underlyingSymbol = underlyingSymbol;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getWorkingQuantity() {
        return workingQuantity;
    }

    public void setWorkingQuantity(double workingQuantity) {
        this.workingQuantity = workingQuantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    /**
     * The price the order is drawn at: the one set, else its own price.
     */
    public double getChartPrice() {
        return Double.isNaN(chartPrice) ? price : chartPrice;
    }

    public void setChartPrice(double chartPrice) {
        this.chartPrice = chartPrice;
    }

    /**
     * 1 while the order is working, 0 once it is final.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Whether the user may drag it on the chart.
     */
    public boolean isChangeable() {
        return changeable;
    }

    public void setChangeable(boolean changeable) {
        this.changeable = changeable;
    }

    public boolean hasUserNote() {
        return userNote;
    }

    public void setUserNote(boolean userNote) {
        this.userNote = userNote;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTypeDescription() {
        return typeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public int getLegsCount() {
        return legSymbols.length;
    }

    /**
     * Makes room for the legs; legs set before are kept as far as they fit.
     */
    public void setLegsCount(int legsCount) {
        legSymbols = Arrays.copyOf(legSymbols, legsCount);
        legQuantities = Arrays.copyOf(legQuantities, legsCount);
        legPrices = Arrays.copyOf(legPrices, legsCount);
    }

    public String getLegSymbol(int leg) {
        return legSymbols[leg];
    }

    public void setLegSymbol(int leg, String symbol) {
        legSymbols[leg] = symbol;
    }

    public double getLegQuantity(int leg) {
        return legQuantities[leg];
    }

    public void setLegQuantity(int leg, double quantity) {
        legQuantities[leg] = quantity;
    }

    public double getLegPrice(int leg) {
        return legPrices[leg];
    }

    public void setLegPrice(int leg, double legPrice) {
        legPrices[leg] = legPrice;
    }
}
