/*
 * Builds what-if analysis results for an account: for one argument it prices balances and
 * simulated trades at a derived underlying price, adds exercise trades for options expiring before
 * the analysis time, subtracts commissions and, when asked, runs margining over a position table.
 * Each calculation creates one caching pricing object and passes it through every step, so
 * positions, trades and margining read the same cached prices. A price-range sweep relocks the
 * argument's price and reruns the single calculation for each step. A stress variant groups
 * arguments by offset group and sums only the losing groups. The year value cost set on the
 * instance feeds plYear in every later non-forex calculation.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.api.UsedByTOSMGW;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Billing;
import com.fenvetro.tos.data.EquitiesBilling;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionInstrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.UmdrOffsetParameters;
import com.fenvetro.tos.data.etf.FreeEtfProvider;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.BillingPlanHelper;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.CrossPositionMarginingCalculator;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.DefaultCalculateCommissionsStrategy;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.multicurrency.CurrencyUtil;
import com.fenvetro.util.PairDouble;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The calculator class takes {@link AnalysisArgument input argument} and calculates {@link AnalysisCalculationResult}.
 */
public class AnalysisCalculator {
    /**
     * Used only for debug output of per-order and total commissions.
     */
    private static final Logging LOG = Logging.getLogging(AnalysisCalculator.class);
    /**
     * A special key to be used for grouping if there are no instruments inside arguments.
     */
    private static final String EMPTY_KEY = "";
    /**
     * Handed to every caching pricing object and position table this calculator builds.
     */
    private final ParametersProvider parametersProvider;
    /**
     * Passed into every result, into the position table and into the commission strategy.
     */
    private final CurrencyConverter currencyConverter;
    /**
     * May be null; it is only forwarded to the commission strategy.
     */
    private final FreeEtfProvider freeEtfProvider;
    /**
     * Created once per calculator and asked for position close trades on each argument.
     */
    private final PositionCloseTradesProvider positionCloseTradesProvider = new PositionCloseTradesProvider();
    /**
     * Shared by every step that needs limit costs or coerced strikes, from trade valuation through
     * exercise detection and margining.
     */
    private final CoercedStrikeCalculator coercedStrikeCalculator;
    /**
     * Set the context to the analysis calculator to use custom context during margining.
     */
    private final TosMarginingContext marginingContext;
    /**
     * Starts at 0 until setYearValueCost is called. The whole amount is subtracted once from the
     * summed position value when plYear is computed.
     */
    private double yearValueCost;

    /**
     * freeEtfProvider may be null. The other collaborators are dereferenced during calculation.
     */
    public AnalysisCalculator(ParametersProvider parametersProvider, CurrencyConverter currencyConverter,
                              TosMarginingContext marginingContext, @Nullable FreeEtfProvider freeEtfProvider,
                              CoercedStrikeCalculator coercedStrikeCalculator) {
        this.parametersProvider = parametersProvider;
        this.currencyConverter = currencyConverter;
        this.freeEtfProvider = freeEtfProvider;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        this.marginingContext = marginingContext;
    }

    /**
     * Instance-wide state, so it affects every later calculation on this calculator, including
     * each argument of a UMDR stress run.
     */
    public void setYearValueCost(double yearValueCost) {
        this.yearValueCost = yearValueCost;
    }

    /**
     * Calculates base price offset.
     *
     * @param argument The known part of the input
     * @return The base price offset.
     */
    public static double calculateOffset(@NotNull AnalysisArgument argument) {
        // Delegates to Pricer without touching instance state, which is why it can be static.
        return Pricer.calcOffset(argument);
    }

    /**
     * Calculates and creates the list of calculation results
     * for the given {@link AnalysisArgument set of parameters} and {@link #calculate ranges of price}.
     *
     * @param argument  The known part of the input
     * @param priceFrom The minimum price
     * @param priceTo   The maximum price
     * @param priceStep The price step
     * @return The list of calculation results.
     * @throws IllegalArgumentException if the price range or the price step is invalid.
     */
    @UsedByTOSMGW
    public List<AnalysisCalculationResult> calculate(@NotNull AnalysisArgument argument,
                                                     double priceFrom, double priceTo, double priceStep) {
        // Both bounds may be zero, and equal bounds are allowed, which yields exactly one result.
        if (priceFrom < 0)
            throw new IllegalArgumentException("priceFrom should be positive");
        if (priceTo < 0)
            throw new IllegalArgumentException("priceTo should be positive");
        if (TosMath.compare(priceFrom, priceTo) > 0)
            throw new IllegalArgumentException("priceFrom should be less than priceTo");
        if (priceStep <= 0)
            throw new IllegalArgumentException("priceStep should be positive");
        // This is only an initial capacity. The inclusive loop can add one more entry, e.g. 10 to
        // 12 with step 0.5 gives capacity 4 but five results (10, 10.5, 11, 11.5, 12).
        List<AnalysisCalculationResult> results = new ArrayList<>(
            (int) Math.floor((priceTo - priceFrom) / priceStep));

        // The price accumulates by repeated addition, so whether priceTo itself is reached depends
        // on floating-point rounding of the running sum.
        for (double price = priceFrom; price <= priceTo; price += priceStep) {
            // The argument is mutated in place and keeps the last step's rule and price after the
            // loop. The rule is locked with the step price as offset because the single-argument
            // calculation recomputes the price through Pricer.calcPrice whenever symbol parameters
            // exist.
            argument.setPriceRule(AnalysisPriceRule.LOCKED_PRICE.withOffset(price));
            argument.setPrice(price);
            // Each step goes through calculate(argument), which passes a null data cache, so every
            // step builds its own caching pricing object.
            results.add(calculate(argument));
        }

        return results;
    }

    /**
     * Calculates and creates the calculation results for the given {@link AnalysisArgument set of parameters}.
     *
     * @param argument The known part of the input
     * @return The results of calculation.
     */
    public AnalysisCalculationResult calculate(@NotNull AnalysisArgument argument) {
        // A null data cache is forwarded to AnalysisCachingPricing.
        return calculate(argument, null);
    }

    /**
     * Calculates and creates the calculation results for the given {@link AnalysisArgument set of parameters}, according to the
     * {@code isMarginRequired} specified.
     *
     * @param argument The known part of the input
     * @return The results of calculation.
     */
    public AnalysisCalculationResult calculate(@NotNull AnalysisArgument argument,
                                               AnalysisCalculationDataCache calculationDataCache) {
        // One pricing object serves both phases, so margining reuses the prices and analysis
        // parameters already cached for the P/L figures.
        AnalysisCachingPricing pricing = new AnalysisCachingPricing(marginingContext, argument, parametersProvider,
            calculationDataCache, coercedStrikeCalculator);
        AnalysisCalculationResult result = calculateWithoutMargin(argument, pricing);
        // Margining writes into the same result object after the P/L, value and greeks fields are
        // filled.
        if (argument.isMarginRequired()) {
            calculateMargin(argument, pricing, result);
        }
        return result;
    }

    /**
     * Public entry for callers that build and share their own pricing object.
     */
    public AnalysisCalculationResult calculateWithoutMargin(@NotNull AnalysisArgument argument,
                                                            AnalysisCachingPricing pricing) {
        Account account = argument.getAccount();
        // This may replace the argument's account with the one returned by Account.update. Later
        // steps that read argument.getAccount(), such as commission lookup, see that replacement.
        prepareAccount(account, Collections.singleton(argument));
        return calculateResultsWithoutMarginInternal(argument, pricing, account);
    }

    /**
     * Does nothing for a null account or for accounts that are neither isTDATotalAccount nor
     * isNgOmsAccount.
     */
    private static void prepareAccount(Account account, Collection<AnalysisArgument> arguments) {
        // Emulate TT accounts by changing billing parameters (that are stored inside the account)
        if (account == null || !(account.isTDATotalAccount() || account.isNgOmsAccount())) {
            return;
        }

        // The summary is dereferenced unguarded; only the account data inside it may be null.
        TDAAccountData tdaAccountData = account.getSummary().getTdaAccountData();
        EquitiesBilling tosMatchingEquitiesBilling = null;
        if (tdaAccountData != null) {
            tosMatchingEquitiesBilling = tdaAccountData.getTosMatchingEquitiesBilling();
        }

        // Billing is taken only when isValidBilling accepts the matching equities billing.
        // Otherwise billing stays null and neither the account nor the arguments change.
        Billing billing = EquitiesBilling.isValidBilling(tosMatchingEquitiesBilling)
            ? tosMatchingEquitiesBilling.getBillingParameters()
            : null;

        if (billing != null) {
            // Read from the original account, then written onto the updated account's calculated
            // running values.
            double futuresCash = account.getFuturesCash();
            // update account billing id to use TT parameters in analysis calculations for TDA accounts
            AccountIdentity ai = new AccountIdentity.Builder(account.getIdentity()).setBillingId(billing.getBillingId()).build();
            account = Account.update(account, ai);
            // The summary billing is set as well as the identity's billing id, so commission code
            // reading getSummary().getBilling() sees the matched parameters.
            account.getSummary().setBilling(billing); //changing billing in account summary as well.
            account.getCalculatedRunningValues().setFuturesCash(futuresCash);

            // Every argument receives the same account object, which the UMDR path relies on when
            // it prepares all arguments at once.
            for (AnalysisArgument argument: arguments) {
                argument.setAccount(account);
            }
        }
    }

    /**
     * The step order matters. The price is fixed first, then positions are valued. Exercise trades
     * must be stored on the argument before calculateTrades reads them. Commissions come last
     * because they are subtracted from the value and plOpen already accumulated.
     */
    @NotNull
    private AnalysisCalculationResult calculateResultsWithoutMarginInternal(@NotNull AnalysisArgument argument,
                                                                            AnalysisCachingPricing pricing,
                                                                            Account account) {
        AnalysisCalculationResult result = new AnalysisCalculationResult(account, currencyConverter,
            coercedStrikeCalculator);

        AnalysisParameters p = argument.getSymbolParam();
        // Without symbol parameters no underlying price can be derived, so the result carries NaN
        // as its price.
        if (p == null) {
            argument.setPrice(Double.NaN);
        } else {
            argument.setPrice(Pricer.calcPrice(argument, Pricer.getInitialPrice(argument)));
        }

        result.setPrice(argument.getPrice());
        result.setCurrency(getCurrency(argument));

        // Forex arguments take P/L from their forex balance providers instead of from Balance
        // valuation; the two paths are exclusive.
        if (argument.isForex()) {
            calculateForexPositions(argument, pricing, result);
        } else {
            calculatePositions(argument, pricing, result, yearValueCost);
        }
        // Exercise trades are derived from balances and simulated legs at the current cached
        // parameters and stored on the argument for calculateTrades.
        argument.setExerciseTrades(findExerciseTrades(argument, pricing));
        argument.setPositionCloseTrades(positionCloseTradesProvider.findPositionCloseTrades(argument));
        // Values simulated trades and the exercise trades just stored, adding to the totals the
        // position step already wrote.
        calculateTrades(argument, pricing, result);
        // Commissions are only computed on request, so plOpen and value include them only in that
        // case.
        if (argument.isCommissionsRequired()) {
            calculateCommissions(argument, result);
        }

        return result;
    }

    /**
     * Calculates stress {@link AnalysisCalculationResult} for UMDR.
     * Arguments are grouped by offset group, and only negative P/L of each group is accumulated.
     */
    public AnalysisCalculationResult calculateUmdr(Account account,
                                                   @NotNull List<AnalysisArgument> arguments,
                                                   AnalysisCachingPricing pricing) {
        // Every argument receives the same prepared account. The stress results below are still
        // built with the account passed in.
        prepareAccount(account, arguments);
        AnalysisCalculationResult stressResult = new AnalysisCalculationResult(account, currencyConverter,
            coercedStrikeCalculator);
        // Arguments whose instruments share an offset group are valued together, so gains in one
        // member can offset losses in another before the sign test.
        Collection<List<AnalysisArgument>> groupedListOfArguments = groupArgumentsByOffsetGroup(arguments);

        for (List<AnalysisArgument> entry : groupedListOfArguments) {
            AnalysisCalculationResult result = calculateResultsForGroupOfArguments(entry, pricing, account);
            // Only losing groups add to the stress plOpen. For example, groups at -100 and +40
            // give a stress plOpen of -100, and the +40 group's symbols are recorded on the
            // pricing object.
            if (TosMath.isNegative(result.plOpen)) {
                stressResult.plOpen += result.plOpen;
            } else {
                pricing.putSymbolToStressPositivePLList(
                    entry.stream()
                        .map(AnalysisArgument::getSymbol)
                        .collect(Collectors.toList())
                );
            }
            // plDay is filtered by sign on its own, so a group can add to plDay without adding to
            // plOpen, and vice versa.
            if (TosMath.isNegative(result.plDay)) {
                stressResult.plDay += result.plDay;
            }
            // Absolute open cost is summed for every group regardless of sign.
            stressResult.absCostOpen += result.absCostOpen;
        }
        // The stress result spans many underlyings, so it carries 0.0 instead of any single price.
        stressResult.setPrice(0.0);
        return stressResult;
    }

    /**
     * Returns the offset group id of the symbol (product symbol for a future, instrument symbol otherwise),
     * or the symbol itself if it has no offset group, or {@link #EMPTY_KEY} if there is no instrument.
     */
    private static String getKeyForGroupingArguments(AnalysisArgument argument, UmdrOffsetParameters offsetParams) {
        Instrument instrument = argument.getSymbolInstrument();
        if (instrument == null) {
            return EMPTY_KEY;
        }
        // Futures are keyed by product symbol, so all contracts sharing a product symbol fall into
        // one group.
        String symbol = instrument.isFuture() ? instrument.getProductSymbol() : instrument.getSymbol();
        // The offset group id wins when one exists; otherwise each symbol forms its own group.
        if (offsetParams.getOffsetGroupId(symbol) != null) {
            return offsetParams.getOffsetGroupId(symbol);
        }
        return symbol;
    }

    /**
     * Input order is kept within a group, but groups come out in HashMap order. All arguments
     * without an instrument share one group.
     */
    private Collection<List<AnalysisArgument>> groupArgumentsByOffsetGroup(List<AnalysisArgument> arguments) {
        UmdrOffsetParameters offsetParams = marginingContext.getGlobalParameters().getUmdrCalculationOffsetSymbols();
        Map<String, List<AnalysisArgument>> result = new HashMap<>();
        for (AnalysisArgument argument : arguments) {
            String key = getKeyForGroupingArguments(argument, offsetParams);
            List<AnalysisArgument> groupedList = result.computeIfAbsent(key, k -> new ArrayList<>());
            groupedList.add(argument);
        }
        return result.values();
    }

    /**
     * Loop over arguments of the same offsetting group and sum their plOpen, plDay and absCostOpen.
     *
     * @return summarized results for the arguments of the same offsetting group
     */
    private AnalysisCalculationResult calculateResultsForGroupOfArguments(List<AnalysisArgument> arguments,
                                                                          AnalysisCachingPricing pricing,
                                                                          Account account) {
        // Only plOpen, plDay and absCostOpen are summed. The other fields keep whatever the
        // constructor gives them.
        AnalysisCalculationResult resultPerGroup = new AnalysisCalculationResult(account, currencyConverter,
            coercedStrikeCalculator);
        for (AnalysisArgument argument : arguments) {
            // Each argument runs the full margin-free calculation, including commissions when
            // requested, so those are already inside its plOpen.
            AnalysisCalculationResult result = calculateResultsWithoutMarginInternal(argument, pricing, account);
            resultPerGroup.plOpen += result.plOpen;
            resultPerGroup.plDay += result.plDay;
            resultPerGroup.absCostOpen += result.absCostOpen;
        }
        return resultPerGroup;
    }

    /**
     * Returns the currency of the provided argument.
     */
    private static Currency getCurrency(AnalysisArgument argument) {
        // USD is the default only when there are neither simulated trades nor balances.
        if (CollectionUtils.isEmpty(argument.getSimulatedTrades())
            && CollectionUtils.isEmpty(argument.getBalances())) {
            return Currency.USD;
        }

        List<MulticurrencyEntity> entities = new ArrayList<>(
            argument.getSimulatedTrades().size() + argument.getBalances().size());
        entities.addAll(argument.getSimulatedTrades());
        entities.addAll(argument.getBalances());

        // A null account passes a null summary to CurrencyUtil.
        return CurrencyUtil.findEntityCurrency(entities, argument.getAccount() == null ? null : argument.getAccount().getSummary());
    }

    private static void calculatePositions(@NotNull AnalysisArgument argument,
                                           @NotNull AnalysisCachingPricing pricing,
                                           @NotNull AnalysisCalculationResult result,
                                           double yearValueCost) {
        // Zero balances are dropped before caching and valuation, so they contribute neither cost
        // nor greeks.
        List<Balance> nonEmptyBalances = argument.getBalances().stream()
            .filter(bal -> bal.getBalance() != 0)
            .collect(Collectors.toList());

        // Instruments are cached in one batch before the loop prices them one by one.
        if (pricing.cachePositionInstrumentsNeeded()) {
            Collection<Instrument> instrumentsToCache = nonEmptyBalances.stream()
                .map(Balance::getInstrument)
                .collect(Collectors.toList());
            pricing.cachePositionInstruments(instrumentsToCache);
        }

        // Local sums are added to the result once, after the loop, so they add to any values
        // already present.
        double value = 0, cost_open = 0, abs_cost_open = 0, cost_day = 0;
        for (Balance bal : nonEmptyBalances) {
            Instrument instrument = bal.getInstrument();
            double open_cost = bal.getOpenCost();
            cost_open += open_cost;
            abs_cost_open += Math.abs(open_cost);
            cost_day += bal.getTodayCostAndYesterdayValue();

            // For example, a balance of 2 with DV 100 at a price of 3.5 adds 700 to value and
            // scales the instrument's greeks by 200.
            double factor = bal.getBalance() * instrument.getDV();
            PairDouble<GreekSet> pag = pricing.getPriceAndGreeks(instrument);
            value += pag.first * factor;
            // The returned greek set is scaled in place before it is added to the result's greeks.
            pag.second.multiply(factor);
            result.greeks.add(pag.second);
        }
        result.value += value;
        result.costOpen += cost_open;
        result.absCostOpen += abs_cost_open;
        // plDay compares the value with today's cost plus yesterday's value. plOpen compares it
        // with open cost, e.g. a value of 700 against an open cost of 500 gives +200.
        result.plDay += value - cost_day;
        result.plYear += value - yearValueCost;
        result.plOpen += value - cost_open;
    }

    private static void calculateForexPositions(@NotNull AnalysisArgument argument,
                                                @NotNull AnalysisCachingPricing pricing,
                                                @NotNull AnalysisCalculationResult result) {
        // Checked only when assertions are enabled. The caller already branches on isForex.
        assert argument.isForex();

        // Each provider supplies its own P/L figures from the pricing. No greeks are added on this
        // path.
        for (ForexAnalysisDataProvider dataProvider : argument.getForexBalances()) {
            result.plOpen += dataProvider.getPlOpen(pricing);
            result.plDay += dataProvider.getPlDay(pricing);
            result.plYear += dataProvider.getPlYear(pricing);
            result.value += dataProvider.getValue(pricing);
            result.costOpen += dataProvider.getOpenCost();
            result.absCostOpen += dataProvider.getAbsCost();
        }
    }

    private void calculateTrades(@NotNull AnalysisArgument argument,
                                 @NotNull AnalysisCachingPricing pricing,
                                 @NotNull AnalysisCalculationResult result) {
        // Both lists drop zero-quantity trades and trades with a NaN limit cost before caching or
        // valuation.
        List<OrderData> nonEmptySimulatedTrades = getNonEmptyTrades(argument.getSimulatedTrades());
        List<OrderData> nonEmptyExerciseTrades = getNonEmptyTrades(argument.getExerciseTrades());

        if (pricing.cacheTradeInstrumentsNeeded()) {
            List<OrderData> allNonEmptyTrades = new ArrayList<>(nonEmptySimulatedTrades.size() + nonEmptySimulatedTrades.size());
            allNonEmptyTrades.addAll(nonEmptySimulatedTrades);
            allNonEmptyTrades.addAll(nonEmptyExerciseTrades);

            // The set removes duplicate instruments across legs and trades, so each instrument is
            // cached once.
            Set<Instrument> instrumentsSet = new HashSet<>(allNonEmptyTrades.size());
            allNonEmptyTrades.forEach(orderData -> orderData.getLegs().forEach(orderLeg -> instrumentsSet.add(orderLeg.getInstrument())));
            pricing.cacheTradeInstruments(instrumentsSet);
        }

        // Simulated trades are valued first and exercise trades second, both through the same
        // accumulation.
        calculateTrades(nonEmptySimulatedTrades, pricing, result);
        calculateTrades(nonEmptyExerciseTrades, pricing, result);
    }

    private void calculateTrades(List<OrderData> trades,
                                 @NotNull AnalysisCachingPricing pricing,
                                 @NotNull AnalysisCalculationResult result) {
        double value = 0, cost_open = 0, abs_cost_open = 0;
        for (OrderData trade : trades) {
            // The cost is the limit cost of the whole order; legs are priced individually below.
            double cost = trade.getLimitCost(coercedStrikeCalculator);
            for (OrderLeg leg : trade.getLegs()) {
                Instrument instrument = leg.getInstrument();
                // For example, a leg of quantity 1 with DV 100 at a price of 2.5 adds 250 to
                // value. With a limit cost of 200 the trade adds 50 to each P/L field.
                double factor = leg.getQuantity() * instrument.getDV();

                PairDouble<GreekSet> pag = pricing.getPriceAndGreeks(instrument);
                value += pag.first * factor;
                pag.second.multiply(factor);
                result.greeks.add(pag.second);
            }
            cost_open += cost;
            abs_cost_open += Math.abs(cost);
        }
        result.value += value;
        result.costOpen += cost_open;
        result.absCostOpen += abs_cost_open;

        // A simulated trade has no earlier cost basis, so the same P/L goes into day, year and
        // open P/L alike.
        double tradesPl = value - cost_open;
        result.plDay += tradesPl;
        result.plYear += tradesPl;
        result.plOpen += tradesPl;
    }

    @NotNull
    private List<OrderData> getNonEmptyTrades(List<OrderData> trades) {
        return trades.stream()
            .filter(trade -> !isEmptyTrade(trade))
            .collect(Collectors.toList());
    }

    private boolean isEmptyTrade(OrderData trade) {
        // Zero quantity or a NaN limit cost marks a trade as empty. The same test is repeated
        // inline when finding exercise trades and commissions.
        return trade.getQuantity() == 0
            || Double.isNaN(trade.getLimitCost(coercedStrikeCalculator));
    }


    private List<OrderData> findExerciseTrades(@NotNull AnalysisArgument argument,
                                               @NotNull AnalysisCachingPricing pricing) {
        List<OrderData> exeTrades = new ArrayList<>();

        for (Balance bal : argument.getBalances()) {
            if (bal.getBalance() == 0)
                continue;
            Instrument instrument = bal.getInstrument();
            // The cutoff is the argument's time when it is positive, otherwise calculationDay plus
            // daysStep whole days of 86400000 ms each. For example, daysStep 3 gives
            // calculationDay + 259200000.
            long exp = argument.getTime() > 0 ? argument.getTime() :
                argument.getCalculationDay() + argument.getDaysStep() * 86400000L;

            // Only options expiring strictly before the cutoff are exercised. The analysis
            // parameters come from the pricing cache filled for that instrument.
            if (instrument.isOption() && instrument.getExpiration() < exp) {
                AnalysisParameters analysisParameters = pricing.getCachedAnalysisParameters(instrument);
                OrderData et = createExerciseTrade(instrument, analysisParameters,
                    instrument.getUnderlyingInstrument(),
                    coercedStrikeCalculator, bal.getBalance());
                // A null result means the option has no underlying instrument or is out of the
                // money.
                if (et != null) {
                    exeTrades.add(et);
                }
            }
        }

        // Simulated legs are checked with the same cutoff, using the leg quantity in place of the
        // balance.
        for (OrderData order : argument.getSimulatedTrades()) {
            if (order.getQuantity() == 0 || Double.isNaN(order.getLimitCost(coercedStrikeCalculator)))
                continue;

            for (OrderLeg leg : order.getLegs()) {
                Instrument instrument = leg.getInstrument();

                long exp = argument.getTime() > 0 ? argument.getTime() :
                    argument.getCalculationDay() + argument.getDaysStep() * 86400000L;

                if (instrument.isOption() && instrument.getExpiration() < exp) {
                    AnalysisParameters analysisParameters = pricing.getCachedAnalysisParameters(instrument);
                    OrderData et = createExerciseTrade(instrument, analysisParameters,
                        instrument.getUnderlyingInstrument(), coercedStrikeCalculator, leg.getQuantity());
                    if (et != null) {
                        exeTrades.add(et);
                    }
                }
            }
        }

        return exeTrades;
    }

    private void calculateCommissions(AnalysisArgument argument, AnalysisCalculationResult result) {
        // Orders missing from the map, e.g. when the account is null, add nothing to the total.
        Map<OrderData, Double> commissionsMap = findCommissions(argument, freeEtfProvider);

        double total = 0;
        for (OrderData order : argument.getSimulatedTrades()) {
            if (order.getQuantity() == 0 || Double.isNaN(order.getLimitCost(coercedStrikeCalculator)))
                continue;

            Double commission = commissionsMap.get(order);
            if (commission != null) {
                total += commission;
                LOG.debug("Commission for order " + order.getGUIDescription() + " = " + commission);
            }
        }
        LOG.debug("Total commission for simulated trades = " + total);

        // The commissions field is set, not accumulated. The total lowers value and plOpen but
        // leaves plDay and plYear unchanged.
        result.commissions = total;
        result.value -= total;
        result.plOpen -= total;
    }

    private void calculateMargin(@NotNull AnalysisArgument argument,
                                 @NotNull AnalysisCachingPricing pricing,
                                 @NotNull AnalysisCalculationResult result) {
        // The position table is built from the same pricing object, so margining sees the prices
        // used for P/L.
        AnalysisPositionTable positionTable = new AnalysisPositionTable(argument, marginingContext,
            currencyConverter, parametersProvider, pricing, coercedStrikeCalculator);
        calculateMargin(positionTable, result, coercedStrikeCalculator);
    }

    public static void calculateMargin(AnalysisPositionTable positionTable, AnalysisCalculationResult result,
                                       CoercedStrikeCalculator coercedStrikeCalculator) {
        // Positions are map keys, so positions that are equal by equals keep only the margining of
        // the later index.
        Map<Position, PositionMargining> positionToMargining = new HashMap<>(positionTable.getCount());
        final int n = positionTable.getCount();
        for (int i = 0; i < n; i++) {
            Position position = positionTable.getPosition(i);
            PositionMargining positionMargining = positionTable.getMargining(i);
            positionToMargining.put(position, positionMargining);
        }

        // Forex is recalculated on the table before cross-position margining, which then adjusts
        // the PositionMargining objects held in the map.
        positionTable.recalcualteForex();

        CrossPositionMarginingCalculator cpm = new CrossPositionMarginingCalculator(positionTable.getAccount()
            .getSummary(), positionToMargining.values(), coercedStrikeCalculator);
        cpm.recalculateCrossPositionMargin();

        result.setMarginingResultsMap(positionToMargining);
        // Net liquidation value is taken from the position table after both recalculations.
        result.setNetLiq(positionTable.getProjectedNetLiq());

        // Runs after cross-position margining so PNR directions reflect the final margining.
        result.setPnrAccomplishableUnderlyingToEprs(collectPnrUnderlyingsToEprs(positionToMargining, coercedStrikeCalculator));
    }

    private static OrderData createExerciseTrade(Instrument instrument, AnalysisParameters ap,
                                                 Instrument root, CoercedStrikeCalculator coercedStrikeCalculator,
                                                 double balance) {
        // Without an underlying instrument there is nothing to deliver, so no trade is created.
        if (root == null) {
            return null;
        }

        // The coerced strike is compared with the exercise price from the analysis parameters;
        // only in-the-money or at-the-money options produce a trade.
        if (!instrument.getOptionType().isInTheMoney(instrument.getCoercedStrike(coercedStrikeCalculator), ap.getExercisePrice())
            && !instrument.getOptionType().isAtTheMoney(instrument.getCoercedStrike(coercedStrikeCalculator), ap.getExercisePrice())) {
            return null;
        }

        // The option quantity is converted to an underlying quantity for a single stock leg.
        OrderLeg leg = new OrderLeg(root, OptionInstrument.getUnderlyingQuantity(instrument, balance));
        OrderData order = new OrderData(Spread.STOCK, OrderType.LIMIT, Collections.singletonList(leg));
        // The order is priced at the plain strike, not the coerced strike used in the moneyness
        // test.
        order.setPrice(instrument.getStrike());

        // A copy made with the OrderData copy constructor is returned.
        return new OrderData(order);
    }

    private Map<OrderData, Double> findCommissions(AnalysisArgument argument, FreeEtfProvider freeEtfProvider) {
        Account account = argument.getAccount();
        // An empty map means calculateCommissions adds nothing.
        if (account == null || CollectionUtils.isEmpty(argument.getSimulatedTrades())) {
            return Collections.emptyMap();
        }
        Billing billing = account.getSummary().getBilling();

        // 1. Find the best possible plan of commissions for the account.
        BillingPlan billingPlan = BillingPlan.REGULAR;
        // Plans are tried in enum order, and the first one available for the whole set of
        // simulated trades wins. REGULAR is kept when none qualify.
        for (BillingPlan plan : BillingPlan.values()) {
            if (BillingPlanHelper.isPlanAvailable(plan, account.getIdentity(), billing, argument.getSimulatedTrades())) {
                billingPlan = plan;
                break;
            }
        }
        GlobalParameters gp = argument.getGlobalParameters();
        // 2. Calculate commissions for each order using the best possible plan.
        // If best plan is not available for a particular order REGULAR plan is used.
        Map<OrderData, Double> commissionsMap = new HashMap<>(argument.getSimulatedTrades().size());
        for (OrderData order : argument.getSimulatedTrades()) {
            BillingPlan calculation_plan = BillingPlanHelper.isPlanAvailable(billingPlan,
                account.getIdentity(), billing, order) ? billingPlan : BillingPlan.REGULAR;

            // A billing id of 0 gives zero commission without building a strategy.
            double commission = billing.getBillingId() != 0
                ? new DefaultCalculateCommissionsStrategy(currencyConverter, gp).
                calculateCommissions(account, order, calculation_plan, freeEtfProvider, coercedStrikeCalculator)
                : 0;
            // Orders are map keys, so lookup relies on OrderData equality.
            commissionsMap.put(order, commission);
        }
        return commissionsMap;
    }

    public static Date today() {
        // The current trading time is normalised the same way as expiration dates.
        return adjustExpirationDate(TradingTime.getMillis());
    }

    /**
     * Any two times within the same GMT day give the same Date, so results can be compared as day
     * keys.
     */
    public static Date adjustExpirationDate(long time) {
        // noon (GMT) of the day containing the given time
        return new Date(Timing.GMT.getByTime(time).day_start + 43200000L);
    }

    /**
     * @param positionToMargining - Position, corresponding PositionMargining object.
     * @return - map underlying symbol to pair(ePR, relation to current price), only if PNR reachable, not EPR reachable.
     * <p>
     * Underlying identified by underlying symbol, <b>NOT BY INSTRUMENT</b>.
     */
    private static Map<String, AnalysisEprPriceHolder> collectPnrUnderlyingsToEprs(Map<Position, PositionMargining> positionToMargining,
                                                                                   CoercedStrikeCalculator coercedStrikeCalculator) {
        // Keyed by underlying symbol. When several positions share one, a single entry remains,
        // and which one depends on map iteration order.
        Map<String, AnalysisEprPriceHolder> result = new HashMap<>();
        for (Map.Entry<Position, PositionMargining> entry : positionToMargining.entrySet()) {
            PositionMargining positionMargining = entry.getValue();
            Instrument underlying = entry.getKey().getUnderlyingInstrument();
            // Only positions whose margin context forces PNR calculation are considered.
            if (!positionMargining.getPositionMarginContext().isForcePnrCalculation()) {
                continue;
            }
            PnrToEprDirection pnrEprRelation = SimulatedPositionHelper.getPnrReachableDirection(positionMargining,
                coercedStrikeCalculator);

            // NONE means PNR is not reachable, so no EPR entry is recorded.
            if (pnrEprRelation != PnrToEprDirection.NONE) {
                TosMarginingContext marginingContext = positionMargining.getPositionMarginContext().getMarginingContext();
                // The EPR comes from the position's own margining context, not from the
                // calculator's context.
                ExpectedPriceRange epr = marginingContext.getEpr(underlying, true);
                // An underlying without an EPR is left out of the map.
                if (epr != null) {
                    result.put(underlying.getSymbol(), new AnalysisEprPriceHolder(epr, pnrEprRelation));
                }
            }
        }
        return result;
    }
}
