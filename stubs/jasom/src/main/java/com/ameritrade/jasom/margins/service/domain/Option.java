// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * An option on stock or an index.
 */
public class Option extends AbstractOption<DeliverableSecurity> {
    private static final long serialVersionUID = 1L;

    public enum OptionExerciseStyle {
        AMERICAN, EUROPEAN
    }

    public enum OptionType {
        EquityOption, NarrowBasedOption, BroadBasedOption
    }

    public enum PutCallIndicator {
        CALL, PUT
    }

    /**
     * @return true for a non-standard option: more than one deliverable, cash in lieu, or shares
     * per contract other than the premium multiplier.
     */
    public boolean isNSO() {
        if (getUnderlyings().size() > 1)
            return true;
        for (Underlying u : getUnderlyings()) {
            if (u.getCashInLieu() != 0 || u.getSharesPerContract() != 0 && u.getSharesPerContract() != getOptionPremiumMultiplier())
                return true;
        }
        return false;
    }
}
