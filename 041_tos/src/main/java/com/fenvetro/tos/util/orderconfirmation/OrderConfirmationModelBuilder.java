/*
 * Gathers the inputs for an OrderConfirmationModel through chained setters, each storing its
 * argument and returning this, then build() passes them all to the model's constructor. Unset
 * fields keep their starting values. Some start as DEFAULT, NO_OP, empty collections or true. The
 * margining context, source, converter, ETF provider, strike calculator, both currencies and the
 * passport stay null. Orders come either as one account with its orders or as a ready
 * account-to-orders map, and the map wins when both are given.
 */
package com.fenvetro.tos.util.orderconfirmation;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.accounts.AutotradeInstrumentsProvider;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.etf.FreeEtfProvider;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.TDACommissionAndFee;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.MoneyFormatters;
import com.fenvetro.tos.util.OrderConfirmationModel;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public class OrderConfirmationModelBuilder {
    /**
     * Read only when accountToOrders is still null at build time, together with orders.
     */
    private Account account;
    private Collection<OrderData> orders;
    /**
     * When build derives this map from account and orders it is stored here, so a later build on
     * the same builder reuses that map even if setAccount or setOrders were called in between.
     */
    private Map<Account, Collection<OrderData>> accountToOrders;
    private TosMarginingContext marginingContext;
    private InstrumentPricing pricing = InstrumentPricing.DEFAULT;
    private InstrumentSource source;
    private CurrencyConverter converter;
    private MoneyFormatters formatters = MoneyFormatters.DEFAULT;
    private boolean tda;
    private boolean onDemand;
    private List<FuturesFeeData> futuresFeeDatas = Collections.emptyList();
    @Nullable
    private UserPassport userPassport;
    private FreeEtfProvider freeEtfProvider;
    private CitiTradeRestrictionsProvider citiTradeRestrictionsProvider = CitiTradeRestrictionsProvider.DEFAULT;
    private AutotradeInstrumentsProvider autotradeInstrumentsProvider = AutotradeInstrumentsProvider.NO_OP;
    private CoercedStrikeCalculator coercedStrikeCalculator;
    private Map<OrderData, TDACommissionAndFee> tdaCommissionAndFees = Collections.emptyMap();
    @Nullable
    private Currency currency;
    @Nullable
    private Currency fxCurrency;
    /**
     * Starts true, so the model is told to check the billing plan unless a caller turns it off.
     */
    private boolean checkBillingPlan = true;
    /**
     * Starts with the shared formatter, which maps symbols through
     * FutureUtil::dropDefaultNamespace.
     */
    private DataFormatters dataFormatters = OrderConfirmationUtil.DATA_FORMATTER;

    /**
     * Each setter keeps the given reference without copying, so later changes to a passed
     * collection or map show in the built model.
     */
    public OrderConfirmationModelBuilder setAccount(@NotNull Account account) {
        this.account = account;
        return this;
    }

    public OrderConfirmationModelBuilder setOrders(@NotNull Collection<OrderData> orders) {
        this.orders = orders;
        return this;
    }

    public OrderConfirmationModelBuilder setAccountToOrders(@NotNull Map<Account, Collection<OrderData>> accountToOrders) {
        this.accountToOrders = accountToOrders;
        return this;
    }

    public OrderConfirmationModelBuilder setMarginingContext(@NotNull TosMarginingContext marginingContext) {
        this.marginingContext = marginingContext;
        return this;
    }

    public OrderConfirmationModelBuilder setPricing(@NotNull InstrumentPricing pricing) {
        this.pricing = pricing;
        return this;
    }

    public OrderConfirmationModelBuilder setSource(@NotNull InstrumentSource source) {
        this.source = source;
        return this;
    }

    public OrderConfirmationModelBuilder setConverter(@NotNull CurrencyConverter converter) {
        this.converter = converter;
        return this;
    }

    public OrderConfirmationModelBuilder setFormatters(@NotNull MoneyFormatters formatters) {
        this.formatters = formatters;
        return this;
    }

    public OrderConfirmationModelBuilder setTda(boolean tda) {
        this.tda = tda;
        return this;
    }

    public OrderConfirmationModelBuilder setOnDemand(boolean onDemand) {
        this.onDemand = onDemand;
        return this;
    }

    public OrderConfirmationModelBuilder setFuturesFeeDatas(@NotNull List<FuturesFeeData> futuresFeeDatas) {
        this.futuresFeeDatas = futuresFeeDatas;
        return this;
    }

    public OrderConfirmationModelBuilder setUserPassport(@Nullable UserPassport userPassport) {
        this.userPassport = userPassport;
        return this;
    }

    public OrderConfirmationModelBuilder setFreeEtfProvider(@NotNull FreeEtfProvider provider) {
        this.freeEtfProvider = provider;
        return this;
    }

    public OrderConfirmationModelBuilder setCitiTradeRestrictionsProvider(@NotNull CitiTradeRestrictionsProvider citiTradeRestrictionsProvider) {
        this.citiTradeRestrictionsProvider = citiTradeRestrictionsProvider;
        return this;
    }

    public OrderConfirmationModelBuilder setAutotradeInstrumentsProvider(@NotNull AutotradeInstrumentsProvider autotradeInstrumentsProvider) {
        this.autotradeInstrumentsProvider = autotradeInstrumentsProvider;
        return this;
    }

    public OrderConfirmationModelBuilder setCoercedStrikeCalculator(@NotNull CoercedStrikeCalculator coercedStrikeCalculator) {
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        return this;
    }

    /**
     * Passing null replaces the empty-map default, so the model then receives null.
     */
    public OrderConfirmationModelBuilder setTdaCommissionAndFees(@Nullable Map<OrderData, TDACommissionAndFee> tdaCommissionAndFees) {
        this.tdaCommissionAndFees = tdaCommissionAndFees;
        return this;
    }

    /**
     * Null currencies are passed to the model unchanged.
     */
    public OrderConfirmationModelBuilder setCurrency(@Nullable Currency currency) {
        this.currency = currency;
        return this;
    }

    public OrderConfirmationModelBuilder setFxCurrency(@Nullable Currency fxCurrency) {
        this.fxCurrency = fxCurrency;
        return this;
    }

    public OrderConfirmationModelBuilder setCheckBillingPlan(boolean checkBillingPlan) {
        this.checkBillingPlan = checkBillingPlan;
        return this;
    }

    public OrderConfirmationModelBuilder setDataFormatters(@NotNull DataFormatters dataFormatters) {
        this.dataFormatters = dataFormatters;
        return this;
    }

    /**
     * Builds a new model on each call from the current field values.
     */
    public OrderConfirmationModel build() {
        // The account and orders checks run only on this path and throw NullPointerException with
        // the given message when either is missing.
        if (accountToOrders == null) {
            Objects.requireNonNull(account, "No account provided");
            Objects.requireNonNull(orders, "No orders provided");
            // Collections.singletonMap gives an immutable one-entry map.
            accountToOrders = Collections.singletonMap(
                    account,
                    orders);
        }
        // Arguments are positional and several share a type, such as currency and fxCurrency or
        // the three booleans, so reordering them still compiles; the second argument is always an
        // empty map.
        return new OrderConfirmationModel(
                accountToOrders,
                Collections.emptyMap(),
                marginingContext,
                pricing,
                source,
                converter,
                currency,
                fxCurrency,
                formatters,
                tda,
                checkBillingPlan,
                onDemand,
                futuresFeeDatas,
                userPassport,
                freeEtfProvider,
                citiTradeRestrictionsProvider,
                autotradeInstrumentsProvider,
                tdaCommissionAndFees,
                coercedStrikeCalculator,
                dataFormatters
        );
    }
}
