package com.fenvetro.tos.ui.user.fundamentals.section.contractprofile;

import com.fenvetro.tos.data.Instrument;

/**
 * Provides logic for {@code FUTURES} that allows to determine
 * if the settlement for the contract will be under <b>physical deliver</b> or <b>cash settlement</b>
 */
public class FuturesSettlementCalculator {

    /**
     * Returns whether the current contract provides cash settlement or a physical deliver at expiration.
     *
     * @param instrument the instrument that represents the contract
     */
    public boolean isCash(Instrument instrument) {
        // A first delivery day of 0 counts as cash settlement; any other value counts as physical
        // delivery.
        return instrument.getFirstDeliveryDay() == 0;
    }

}
