/*
 * Describes one leg of an order fill as an immutable, serializable value that is made through its
 * nested Builder. The Builder starts every double at NaN to mean "not set". build() constructs the
 * leg and then validates it. validate() requires at least one non-blank instrument identifier,
 * every quantity and the price to be set, and a non-empty execution id. equals, hashCode and
 * toString cover all ten fields, so legs compare by value inside an OrderFill's leg list.
 */
package com.fenvetro.tos.data.orderfill;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class OrderFillLeg implements Serializable {

    /**
     * Fixed serialization id, so serialized legs read back only while it stays the same and the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 2945430823373150795L;

    /**
     * Five alternative instrument identifiers, of which validate() needs only one to be non-blank.
     */
    private final String symbol;
    private final String cusip;
    private final String ssid;
    private final String suqs;
    private final String sus;
    /**
     * Doubles stay NaN when the builder never set them, which validate() treats as missing.
     */
    private final double originalQuantity;
    private final String executionId;
    private final double executionQuantity;
    private final double executionLeavesQuantity;
    private final double executionPrice;

    /**
     * Private, so code only builds legs through Builder.build(). Java deserialization does not
     * call this constructor or validate().
     */
    private OrderFillLeg(String symbol, String cusip, String ssid, String suqs, String sus, double originalQuantity,
                         String executionId, double executionQuantity, double executionLeavesQuantity, double executionPrice) {
        this.symbol = symbol;
        this.cusip = cusip;
        this.ssid = ssid;
        this.suqs = suqs;
        this.sus = sus;
        this.originalQuantity = originalQuantity;
        this.executionId = executionId;
        this.executionQuantity = executionQuantity;
        this.executionLeavesQuantity = executionLeavesQuantity;
        this.executionPrice = executionPrice;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getCusip() {
        return cusip;
    }

    public String getSsid() {
        return ssid;
    }

    public String getSuqs() {
        return suqs;
    }

    public String getSus() {
        return sus;
    }

    public double getOriginalQuantity() {
        return originalQuantity;
    }

    public String getExecutionId() {
        return executionId;
    }

    public double getExecutionQuantity() {
        return executionQuantity;
    }

    public double getExecutionLeavesQuantity() {
        return executionLeavesQuantity;
    }

    public double getExecutionPrice() {
        return executionPrice;
    }

    public static class Builder {

        private String symbol;
        private String cusip;
        private String ssid;
        private String suqs;
        private String sus;
        private double originalQuantity = Double.NaN;
        private String executionId;
        private double executionQuantity = Double.NaN;
        private double executionLeavesQuantity = Double.NaN;
        private double executionPrice = Double.NaN;

        public Builder() {
        }

        /**
         * validate() runs on the finished leg, and it throws before returning if any rule fails.
         */
        public OrderFillLeg build() {
            OrderFillLeg leg = new OrderFillLeg(symbol, cusip, ssid, suqs, sus, originalQuantity, executionId,
                    executionQuantity, executionLeavesQuantity, executionPrice);
            leg.validate();
            return leg;
        }

        public Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder setCusip(String cusip) {
            this.cusip = cusip;
            return this;
        }

        public Builder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder setSuqs(String suqs) {
            this.suqs = suqs;
            return this;
        }

        public Builder setSus(String sus) {
            this.sus = sus;
            return this;
        }

        public Builder setOriginalQuantity(double originalQuantity) {
            this.originalQuantity = originalQuantity;
            return this;
        }

        public Builder setExecutionId(String executionId) {
            this.executionId = executionId;
            return this;
        }

        public Builder setExecutionQuantity(double executionQuantity) {
            this.executionQuantity = executionQuantity;
            return this;
        }

        public Builder setExecutionLeavesQuantity(double executionLeavesQuantity) {
            this.executionLeavesQuantity = executionLeavesQuantity;
            return this;
        }

        public Builder setExecutionPrice(double executionPrice) {
            this.executionPrice = executionPrice;
            return this;
        }
    }

    private void validate() {

        // StringUtils.isBlank counts null, "" and whitespace-only strings as blank. So symbol "  "
        // with the other four null fails, while symbol "X" alone is enough.
        if (StringUtils.isBlank(symbol) && StringUtils.isBlank(cusip) && StringUtils.isBlank(ssid)
                && StringUtils.isBlank(suqs) && StringUtils.isBlank(sus)) {
            throw new IllegalStateException("Atleast one Instrument ID is required");
        }

        // Only NaN is rejected here, so zero, negative or infinite quantities are accepted.
        if (Double.isNaN(originalQuantity)) {
            throw new IllegalStateException("OrginalQuantity not set");
        }

        if (Double.isNaN(executionQuantity)) {
            throw new IllegalStateException("ExecutionQuantity not set");
        }

        if (Double.isNaN(executionPrice)) {
            throw new IllegalStateException("ExecutionPrice not set");
        }

        // This uses isEmpty rather than isBlank, so an id of " " passes here even though a blank
        // instrument id would fail.
        if (executionId == null || executionId.isEmpty()) {
            throw new IllegalStateException("Execution id required");
        }

        // Checked last, so a leg missing several fields reports whichever earlier check fails
        // first.
        if (Double.isNaN(executionLeavesQuantity)) {
            throw new IllegalStateException("ExecutionLeavesQuantity not set");
        }
    }

    @Override
    public String toString() {
        return "OrderFillLeg{" +
                "symbol='" + symbol + '\'' +
                ", cusip='" + cusip + '\'' +
                ", ssid='" + ssid + '\'' +
                ", suqs='" + suqs + '\'' +
                ", sus='" + sus + '\'' +
                ", originalQuantity=" + originalQuantity +
                ", executionId='" + executionId + '\'' +
                ", executionQuantity=" + executionQuantity +
                ", executionLeavesQuantity=" + executionLeavesQuantity +
                ", executionPrice=" + executionPrice +
                '}';
    }

    /**
     * Double.compare makes two NaN fields equal and tells 0.0 apart from -0.0. The strings are
     * compared null-safely with Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        OrderFillLeg that = (OrderFillLeg) o;
        return Double.compare(that.originalQuantity, originalQuantity) == 0 && Double.compare(that.executionQuantity, executionQuantity) == 0 && Double.compare(that.executionLeavesQuantity, executionLeavesQuantity) == 0 && Double.compare(that.executionPrice, executionPrice) == 0 && Objects.equals(symbol, that.symbol) && Objects.equals(cusip, that.cusip) && Objects.equals(ssid, that.ssid) && Objects.equals(suqs, that.suqs) && Objects.equals(sus, that.sus) && Objects.equals(executionId, that.executionId);
    }

    /**
     * Hashes the same ten fields that equals compares, so equal legs give equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(symbol, cusip, ssid, suqs, sus, originalQuantity, executionId, executionQuantity, executionLeavesQuantity, executionPrice);
    }
}
