/*
 * Runs order validation for an account with a fixed set of collaborators supplied at construction.
 * Each call builds a new OrderValidation, wires in the account, orders, margining context,
 * pricing, instrument source, currency converter, restriction providers and strike calculator, and
 * returns the result of validate(). The PnR riskiness check is forced only when the construction
 * flag is set and the account kind qualifies on the platform taken from the margining context's
 * global parameters.
 */
package com.fenvetro.tos.util.orderconfirmation.factory;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.accounts.AutotradeInstrumentsProvider;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.OrderValidation;
import com.fenvetro.tos.math.validation.OrderValidationResult;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class OrderConfirmationValidationFactory {
    @NotNull
    private final AutotradeInstrumentsProvider autotradeInstrumentsProvider;
    @NotNull
    private final CitiTradeRestrictionsProvider citiTradeRestrictionsProvider;
    @NotNull
    private final CoercedStrikeCalculator coercedStrikeCalculator;
    @NotNull
    private final CurrencyConverter converter;
    @NotNull
    private final TosMarginingContext marginingContext;
    @NotNull
    private final InstrumentPricing pricing;
    @NotNull
    private final InstrumentSource source;
    /**
     * Assigned only in the constructor here; on its own it is not enough to force the check,
     * because createValidationResult also requires a suitable account kind.
     */
    private boolean forceValidationForPnrRiskiness;

    public OrderConfirmationValidationFactory(@NotNull AutotradeInstrumentsProvider autotradeInstrumentsProvider,
                                              @NotNull CitiTradeRestrictionsProvider citiTradeRestrictionsProvider,
                                              @NotNull CoercedStrikeCalculator coercedStrikeCalculator,
                                              @NotNull CurrencyConverter converter,
                                              @NotNull TosMarginingContext marginingContext,
                                              @NotNull InstrumentPricing pricing,
                                              @NotNull InstrumentSource source,
                                              boolean forceValidationForPnrRiskiness) {
        this.autotradeInstrumentsProvider = autotradeInstrumentsProvider;
        this.citiTradeRestrictionsProvider = citiTradeRestrictionsProvider;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        this.converter = converter;
        this.marginingContext = marginingContext;
        this.pricing = pricing;
        this.source = source;
        this.forceValidationForPnrRiskiness = forceValidationForPnrRiskiness;
    }

    /**
     * This method should be used for non-NGOMS order chains only.
     * For the latter, see {@link #createValidationResult(Account, Collection, Collection)}
     * @return An {@link OrderValidationResult} instance for {@code orders}
     */
    @Deprecated
    public OrderValidationResult createValidationResult(Account account, Collection<OrderData> orders) {
        // Delegates with an empty list of original NG OMS orders, so validation sees no original
        // orders to compare against.
        return createValidationResult(account, orders, Collections.emptyList());
    }

    public OrderValidationResult createValidationResult(Account account, Collection<OrderData> orders,
                                                        Collection<OrderData> originalNgOmsOrders) {
        // The account must be non-null, because its kind is read when the forced-PnR-riskiness
        // flag is computed. For example, with the flag true but an account kind that
        // MarginingHelper rejects for the platform, the check is not forced. No state is shared
        // between calls except the collaborators passed to the constructor.
        return new OrderValidation()
                .setAccount(account)
                .setMarginingContext(marginingContext)
                .setOrders(orders)
                .setOriginalNgOmsOrders(originalNgOmsOrders)
                .setInstrumentPricing(pricing)
                .setInstrumentSource(source)
                .setCurrencyConverter(converter)
                .setCitiTradeRestrictionsProvider(citiTradeRestrictionsProvider)
                .setAutotradeInstrumentsProvider(autotradeInstrumentsProvider)
                .setForceValidationForPnrRiskiness(forceValidationForPnrRiskiness &&
                        MarginingHelper.accountKindSuitableForPnrRiskiness(
                                account.getKind(), marginingContext.getGlobalParameters().getPlatformDc()))
                .setCoercedStrikeCalculator(coercedStrikeCalculator)
                .validate();
    }
}
