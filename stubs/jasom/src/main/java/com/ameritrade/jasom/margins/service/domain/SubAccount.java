// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sub-account: its cash and the positions held in it.
 */
public class SubAccount implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public enum SubAccountType {
        Margin, Short, Cash;

        /**
         * Whether positions of this type are paid in full, not on margin.
         */
        public boolean isCashAccount() {
            return this == Cash;
        }
    }

    private final SubAccountType type;
    private List<Position> positions = new ArrayList<>();
    private double totalCashAmount;
    private double settledCashAmount;

    public SubAccount(SubAccountType type) {
        this.type = type;
    }

    public SubAccountType getType() { return type; }
    public double getTotalCashAmount() { return totalCashAmount; }
    public void setTotalCashAmount(double totalCashAmount) { this.totalCashAmount = totalCashAmount; }
    public double getSettledCashAmount() { return settledCashAmount; }
    public void setSettledCashAmount(double settledCashAmount) { this.settledCashAmount = settledCashAmount; }

    public void addPosition(Position position) {
        position.setSubAccount(type);
        positions.add(position);
    }

    public List<Position> getPositions() {
        return positions;
    }

    /**
     * @return market value of the long positions.
     */
    public double getLongMarketValue() {
        double value = 0;
        for (Position p : positions) {
            if (p.isBuy())
                value += p.getMarketValue();
        }
        return value;
    }

    /**
     * @return market value of the short positions, as a positive amount.
     */
    public double getShortMarketValue() {
        double value = 0;
        for (Position p : positions) {
            if (!p.isBuy())
                value -= p.getMarketValue();
        }
        return value;
    }

    /**
     * @return a copy holding copies of the positions.
     */
    @Override
    public SubAccount clone() {
        try {
            SubAccount copy = (SubAccount) super.clone();
            copy.positions = new ArrayList<>();
            for (Position p : positions)
                copy.positions.add(p.clone());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
