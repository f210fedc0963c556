package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.tos.data.risks.ExpectedPriceRange;

/**
 * Holder for the old EPR. It is needed if the EPR is not yet on an instrument, it is taken from previous data.
 */
public class PreviousEprValueHolder {
    /**
     * Stays null until the first value arrives; after that it never returns to null.
     */
    private ExpectedPriceRange oldValue;

    /**
     * Update EPR and return correct value.
     *
     * @param newValue new value of EPR
     * @return new value or old one
     */
    public ExpectedPriceRange updateAndGet(ExpectedPriceRange newValue) {
        // The first value is stored as is, even when it is EMPTY_EPR.
        if (oldValue == null) {
            oldValue = newValue;
            return newValue;
        }
        // Compared by identity: only the EMPTY_EPR instance itself falls back to the stored value.
        if (newValue == ExpectedPriceRange.EMPTY_EPR) {
            return oldValue;
        }
        oldValue = newValue;
        return newValue;
    }
}
