/*
 * Contract for building the balance row entity and the position header entity from the same
 * account, currency converter, beta weighting model and optional quote lookup, so implementations
 * decide how rows and headers are created.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public interface BalanceTableFactory {

    /**
     * fqeFunction may be null, and it may also return null for a symbol.
     */
    BalanceEntity createBalanceEntity(Account account,
                                      CurrencyConverter currencyConverter,
                                      BetaWeightingModel betaModel,
                                      @Nullable Function<String, @Nullable FullQuoteEntity> fqeFunction);

    PositionHeaderEntityImpl createPositionHeaderEntity(Account account,
                                                        CurrencyConverter currencyConverter,
                                                        BetaWeightingModel betaModel,
                                                        @Nullable Function<String, @Nullable FullQuoteEntity> fqeFunction);

}
