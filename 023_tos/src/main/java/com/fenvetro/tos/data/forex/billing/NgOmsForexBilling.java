/*
 * Holds billing settings: a ticket fee and a rate for a standard pair and for an nbbo pair, plus a
 * list of per-symbol or per-pattern parameters. Instances are made only through the nested
 * Builder, which starts every trade value at NaN, the id at 0 and the list empty. Its build method
 * hands the builder to the private constructor, which copies the values across. EMPTY is a builder
 * result with only name and description set, so its four trade values are NaN.
 */
package com.fenvetro.tos.data.forex.billing;

import com.fenvetro.tos.data.BillingBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NgOmsForexBilling extends BillingBase {

    private static final long serialVersionUID = -311616456837975582L;

    public static final NgOmsForexBilling EMPTY = new Builder()
            .setName("Empty")
            .setDescription("Empty")
            .build();

    private final double standardTradeTicket;
    private final double standardTradeRate;
    private final double nbboTradeTicket;
    private final double nbboTradeRate;
    /**
     * Parameters for particular symbols/patterns
     */
    private List<NgOmsForexBillingParameters> parameters = Collections.emptyList();

    private NgOmsForexBilling(Builder builder) {
        super(builder.billingId, builder.name, builder.description);
        this.standardTradeRate = builder.standardTradeRate;
        this.standardTradeTicket = builder.standardTradeTicket;
        this.nbboTradeRate = builder.nbboTradeRate;
        this.nbboTradeTicket = builder.nbboTradeTicket;
        // The stored list is a read-only view of the builder's list, so parameters later added
        // through the same builder also show up here.
        this.parameters = Collections.unmodifiableList(builder.parameters);
    }

    public double getStandardTradeTicket() {
        return standardTradeTicket;
    }

    public double getStandardTradeRate() {
        return standardTradeRate;
    }

    public double getNbboTradeTicket() {
        return nbboTradeTicket;
    }

    public double getNbboTradeRate() {
        return nbboTradeRate;
    }

    public List<NgOmsForexBillingParameters> getParameters() {
        return parameters;
    }

    public static class Builder {
        private long billingId = 0L;
        private String name;
        private String description;
        private double standardTradeTicket = Double.NaN;
        private double standardTradeRate = Double.NaN;
        private double nbboTradeTicket = Double.NaN;
        private double nbboTradeRate = Double.NaN;
        private final List<NgOmsForexBillingParameters> parameters = new ArrayList<>();

        public Builder setBillingId(Long billingId) {
            // A null id falls back to 0, the same value an unset id keeps.
            this.billingId = (billingId == null) ? 0 : billingId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setStandardTradeTicket(double standardTradeTicket) {
            this.standardTradeTicket = standardTradeTicket;
            return this;
        }

        public Builder setStandardTradeRate(double standardTradeRate) {
            this.standardTradeRate = standardTradeRate;
            return this;
        }

        public Builder setNbboTradeTicket(double nbboTradeTicket) {
            this.nbboTradeTicket = nbboTradeTicket;
            return this;
        }

        public Builder setNbboTradeRate(double nbboTradeRate) {
            this.nbboTradeRate = nbboTradeRate;
            return this;
        }

        /**
         * Appends to what is already there, so repeated calls accumulate; a null collection throws
         * NullPointerException from ArrayList.addAll.
         */
        public Builder addParameters(Collection<NgOmsForexBillingParameters> parameters) {
            this.parameters.addAll(parameters);
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current state.
         */
        public NgOmsForexBilling build() {
            return new NgOmsForexBilling(this);
        }
    }
}
