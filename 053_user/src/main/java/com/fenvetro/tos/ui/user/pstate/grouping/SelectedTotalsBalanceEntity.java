/*
 * Combines the given balance entities under a currency converter, passing null as the third
 * argument, and always reports a length of 1.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.pstate.BalanceTotalEntity;

import java.util.List;

public class SelectedTotalsBalanceEntity extends CompositeBalanceEntity implements BalanceTotalEntity {
    /**
     *
     * @param currencyConverter currency converter
     * @param entities entities in grouping
     */
    public SelectedTotalsBalanceEntity(CurrencyConverter currencyConverter, List<BalanceEntity> entities) {
        super(currencyConverter, entities, null);
    }

    @Override
    public int getLength() {
        return 1;
    }
}
