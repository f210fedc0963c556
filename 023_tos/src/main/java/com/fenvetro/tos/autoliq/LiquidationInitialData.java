/*
 * Captures the state of an account at the moment an auto-liquidation is triggered: its key, four
 * risk figures copied out of a RiskValues, the current and previous trigger timestamps, and the
 * rules that fired. All fields are final and set once in the constructor.
 * getResultingFractionalThreshold reduces the fired rules for one action to their largest
 * fractional threshold.
 */
package com.fenvetro.tos.autoliq;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.autoliq.AutoLiquidationRule;
import com.fenvetro.tos.data.autoliq.AutoLiquidationRuleAction;
import com.fenvetro.tos.data.risks.RiskField;
import com.fenvetro.tos.data.risks.RiskValues;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Event data for a liquidation initiated for some specific account
 */
public class LiquidationInitialData implements Serializable {
    private static final long serialVersionUID = 2237830352121526091L;

    private final AccountKey accountKey;
    /**
     * Timestamp of the previous liquidation request for this account
     */
    private final Long previousLiquidationTimestamp;

    /**
     * Timestamp of the triggered liquidation
     */
    private final long timestamp;

    /**
     * Stored as passed, not copied. It must be non-null for getResultingFractionalThreshold, and
     * later changes to the caller's list are visible here.
     */
    private final List<AutoLiquidationRule> liquidationRulesTriggered;

    private final double riskLevel;
    private final double margin;
    private final double equity;
    private final double cash;

    public LiquidationInitialData(RiskValues rv,
                                  Long previousLiquidationTimestamp,
                                  long timestamp,
                                  List<AutoLiquidationRule> liquidationRulesTriggered)
    {
        // The risk figures are read once into primitive fields, so later updates to rv do not
        // change this object.
        this.accountKey = rv.getAccountKey();
        this.riskLevel = rv.getValue(RiskField.FX_RISK_LEVEL);
        this.margin = rv.getValue(RiskField.MARGIN);
        this.equity = rv.getValue(RiskField.FX_EQUITY);
        this.cash = rv.getValue(RiskField.CASH);
        // This is a boxed Long, so null is accepted and passed through unchanged.
        this.previousLiquidationTimestamp = previousLiquidationTimestamp;
        this.timestamp = timestamp;
        this.liquidationRulesTriggered = liquidationRulesTriggered;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    public Long getPreviousLiquidationTimestamp() {
        return previousLiquidationTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<AutoLiquidationRule> getLiquidationRulesTriggered() {
        return liquidationRulesTriggered;
    }

    public double getRiskLevel() {
        return riskLevel;
    }

    public double getMargin() {
        return margin;
    }

    public double getEquity() {
        return equity;
    }

    public double getCash() {
        return cash;
    }

    @Nullable
    public Double getResultingFractionalThreshold(AutoLiquidationRuleAction action) {
        // Starts as null, so when no rule matches, including when the list is empty, the method
        // returns null instead of a number.
        Double r = null;
        for (AutoLiquidationRule rule : liquidationRulesTriggered) {
            // Actions are compared by reference, so only the identical action instance matches.
            if (action != rule.getAction()) {
                continue;
            }
            if (r == null) {
                r = rule.getFractionalThreshold();
            } else {
                // Keeps the largest threshold. For matching rules at 0.3 and 0.5, plus a 0.9 rule
                // with another action, the result is 0.5.
                r = Math.max(r, rule.getFractionalThreshold());
            }

        }
        return r;
    }

    @Override
    public String toString() {
        return "LiquidationInitialData{" +
               "accountKey=" + accountKey +
               ", previousLiquidationTimestamp=" + previousLiquidationTimestamp +
               ", timestamp=" + timestamp +
               ", liquidationRulesTriggered=" + liquidationRulesTriggered +
               ", riskLevel=" + riskLevel +
               ", margin=" + margin +
               ", equity=" + equity +
               ", cash=" + cash +
               '}';
    }
}
