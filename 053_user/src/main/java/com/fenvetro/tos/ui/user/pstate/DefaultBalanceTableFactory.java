/*
 * Default factory that tags every created entity with one positions subgroup fixed at
 * construction. Balance entities receive the subgroup through their constructor. Header entities
 * are SubgroupPositionHeaderEntity instances that receive it through setSubgroup after they are
 * built.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class DefaultBalanceTableFactory implements BalanceTableFactory {

    private final PositionsSubgroup subgroup;

    /**
     * Without a subgroup argument, entities get PositionsSubgroup.UNDEFINED.
     */
    public DefaultBalanceTableFactory() {
        this(PositionsSubgroup.UNDEFINED);
    }

    public DefaultBalanceTableFactory(PositionsSubgroup subgroup) {
        this.subgroup = subgroup;
    }

    @Override
    public BalanceEntity createBalanceEntity(Account account,
                                             CurrencyConverter currencyConverter,
                                             BetaWeightingModel betaModel,
                                             @Nullable Function<String, @Nullable FullQuoteEntity> fqeFunction) {
        // The arguments pass through unchanged, with the stored subgroup added.
        return new BalanceEntity(account, currencyConverter, betaModel, subgroup, fqeFunction);
    }

    @Override
    public PositionHeaderEntityImpl createPositionHeaderEntity(Account account,
                                                               CurrencyConverter currencyConverter,
                                                               BetaWeightingModel betaModel,
                                                               @Nullable Function<String, @Nullable FullQuoteEntity> fqeFunction) {
        SubgroupPositionHeaderEntity entity = new SubgroupPositionHeaderEntity(
            account,
            currencyConverter,
            betaModel,
            fqeFunction
        );
        // Set after construction because the header constructor takes no subgroup.
        entity.setSubgroup(subgroup);
        return entity;
    }

}
