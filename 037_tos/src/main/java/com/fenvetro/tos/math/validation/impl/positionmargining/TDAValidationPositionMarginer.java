/*
 * Supplies TDA margin wrappers for order validation, built from the account's summary, positions,
 * order book and the new orders. The original wrapper uses balance calculators and the resulting
 * wrapper uses transaction calculators; both are built once per instance and cached, while the PNR
 * wrapper is rebuilt on each call by simulating the new orders as trades. createMarginingFactory
 * picks a wrapper by margining type and stores it in the AccountMarginContext before making the
 * PositionMarginingFactory. Building the resulting wrapper changes the new-order list and its
 * replace orders in place: it sets working quantities and group ids, and drops replaces that have
 * no quantity.
 */
package com.fenvetro.tos.math.validation.impl.positionmargining;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.PositionMarginingFactory;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.math.AccountMarginContext;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.analysis.SimulatedPositionHelper;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.impl.data.FullTDAValidationData;
import com.fenvetro.tos.math.validation.impl.data.IssuesCollector;
import com.fenvetro.tos.math.validation.impl.data.TDAValidationData;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.OrderUtil;
import com.fenvetro.tos.tda.margin.mapping.MLAccountMapper;
import com.fenvetro.tos.tda.margin.mapping.MLBalanceResultCalculator;
import com.fenvetro.tos.tda.margin.mapping.MLOrderTransactionMapper;
import com.fenvetro.tos.tda.margin.mapping.MLOrderTransactionResultCalculator;
import com.fenvetro.tos.tda.margin.mapping.api.MLResultCalculator;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.util.LongHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class TDAValidationPositionMarginer extends DefaultValidationPositionMarginer {

    /**
     * Both wrappers are built on first request and then kept for the lifetime of this marginer;
     * nothing resets them.
     */
    private TDAMarginWrapper originalWrapper;
    private TDAMarginWrapper resultingWrapper;

    // contains all new orders, including filtered ones
    private final Collection<OrderData> notFilteredNewOrders;

    public TDAValidationPositionMarginer(final Account account,
                                          final Map<String, Position> affectedPositions,
                                          final Collection<OrderData> allOriginalOrders,
                                          final List<OrderData> newOrders,
                                          final List<OrderData> newCancelOrders,
                                          final InstrumentPricing pricing,
                                          final CurrencyConverter currencyConverter,
                                          final TosMarginingContext marginingContext,
                                          final CoercedStrikeCalculator coercedStrikeCalculator,
                                          final long calculationTime,
                                          final boolean forceCreationOfPnrResults) {
        super(account, affectedPositions, newOrders, newCancelOrders, pricing, currencyConverter, marginingContext,
            coercedStrikeCalculator, forceCreationOfPnrResults, calculationTime);

        this.notFilteredNewOrders = allOriginalOrders;
    }

    @Override
    public ValidationData createValidationData(final TosMarginingContext cachingContext,
                                               final IssuesCollector issuesCollector, final Map<String, Instrument> allRoots,
                                               final Set<OrderFeature> features, final Collection<OrderData> originalOrders,
                                               final List<OrderData> newOrders
    ) {
        // Full TDAML futures margining on the account summary selects the full validation data;
        // both kinds get this marginer so they can ask it for wrappers.
        if (MarginingHelper.isFuturesMarginingFullTdaml(account.getSummary())) {
            return new FullTDAValidationData(account, originalOrders, affectedPositions, allRoots,
                this, currencyConverter, features, issuesCollector, cachingContext, coercedStrikeCalculator, newOrders);
        } else {
            return new TDAValidationData(account, originalOrders, affectedPositions, allRoots,
                this, currencyConverter, features, issuesCollector, cachingContext, coercedStrikeCalculator, newOrders);
        }
    }

    public TDAMarginWrapper getOriginalMarginWrapper() {
        if (originalWrapper == null) {
            // The mapper reads the account as it stands, with no new orders, so this wrapper
            // reflects the margin before the change.
            final MLAccountMapper mapper = new MLAccountMapper(
                currencyConverter,
                marginingContext,
                account,
                pricing,
                coercedStrikeCalculator,
                () -> calculationTime
            );

            Map<MLTradingType, MLResultCalculator> calculatorMap = new EnumMap<>(MLTradingType.class);
            // Creates a balance calculator only for trading types valid for this account summary,
            // so the map can omit types; the EnumMap iterates in enum order.
            Arrays.stream(MLTradingType.values())
                .filter(type -> type.isValidAccount(account.getSummary()))
                .forEach(type -> calculatorMap.put(type,
                    MLBalanceResultCalculator.create(mapper, type, forceCreationOfPnrResults, calculationTime)));

            originalWrapper = new TDAMarginWrapper(currencyConverter, marginingContext, account, calculatorMap, mapper);
        }

        return originalWrapper;
    }

    public TDAMarginWrapper getResultingMarginWrapper() {
        if (resultingWrapper == null) {
            resultingWrapper = produceResultingWrapper(
                currencyConverter,
                marginingContext, account, newOrders, notFilteredNewOrders,
                pricing, coercedStrikeCalculator, calculationTime
            );
        }

        return resultingWrapper;
    }

    /**
     * The order of steps matters: working orders are filtered first, then replace quantities and
     * group ids are fixed on transactionOrders, and only then does the mapper see the adjusted
     * lists.
     */
    public static TDAMarginWrapper produceResultingWrapper(
        final CurrencyConverter currencyConverter, final TosMarginingContext context, final Account tosAccount,
        final List<OrderData> transactionOrders, final Collection<OrderData> notFilteredTransactionOrders,
        final InstrumentPricing instrumentPricing, final CoercedStrikeCalculator coercedStrikeCalculator,
        final long calculationTime
    ) {
        final List<OrderData> filteredOrders = filterReplacedOrders(tosAccount.getOrderBook().getAllMarginableOrders(),
            notFilteredTransactionOrders);

        // May remove zero-quantity replaces from transactionOrders, which is the caller's list
        // (the newOrders field when called from this class).
        fillReplaceOrdersWorkingQuantity(tosAccount.getOrderBook().getAllOrders(), transactionOrders);
        // Runs after the removal above, so only replaces that still carry quantity get a group id.
        linkReplaceOfGroup(tosAccount.getOrderBook(), transactionOrders);

        final MLAccountMapper accountMapper = new MLAccountMapper(
            currencyConverter,
            context,
            tosAccount.getSummary(),
            tosAccount.getTotalAllPositions(),
            filteredOrders,
            transactionOrders,
            instrumentPricing,
            coercedStrikeCalculator,
            () -> calculationTime
        );

        return new TDAMarginWrapper(
            currencyConverter,
            context,
            tosAccount,
            produceResultingCalculatorsMap(tosAccount, accountMapper, calculationTime),
            accountMapper
        );
    }

    private static Map<MLTradingType, MLResultCalculator> produceResultingCalculatorsMap(
        final Account tosAccount, final MLAccountMapper accountMapper, final long calculationTime) {

        final Map<MLTradingType, MLResultCalculator> calculatorsMap = new EnumMap<>(MLTradingType.class);

        // A calculator is added only when the type is valid for the account and has transaction
        // orders, so the map can be empty; each calculator processes its transactions at
        // calculationTime before it is stored.
        for (MLTradingType tradingType : MLTradingType.values()) {
            if (!tradingType.isValidAccount(tosAccount.getSummary())) {
                continue;
            }
            final MLOrderTransactionMapper transactionMapper =
                new MLOrderTransactionMapper(accountMapper.getOrderMapper().getTransactionOrders(tradingType));
            if (transactionMapper.hasTransactions()) {
                final MLOrderTransactionResultCalculator calculator = new MLOrderTransactionResultCalculator(accountMapper,
                    transactionMapper, false, tradingType);
                calculator.processTransactions(calculationTime);
                calculatorsMap.put(tradingType, calculator);
            }
        }

        return calculatorsMap;
    }

    /**
     * Not cached: each call builds a new mapper and wrapper from the current account and
     * newOrders.
     */
    public TDAMarginWrapper getMarginWrapperForPNRResults() {
        final MLAccountMapper mapper = new MLAccountMapper(
            currencyConverter,
            marginingContext,
            account,
            pricing,
            coercedStrikeCalculator,
            () -> calculationTime
        );
        // Each new order becomes a simulated trade, with a market price filled in where the order
        // type carries none.
        final List<OrderData> simulatedOrders = newOrders.stream()
            .map(order -> prepareSimulatedTradeFromOrder(order, pricing))
            .collect(Collectors.toList());
        final SimulatedPositionHelper sp = new SimulatedPositionHelper(marginingContext, gp, account, simulatedOrders,
            currencyConverter);
        TDAMarginWrapper result = sp.createTDAMarginWrapper(account.getTotalAllPositions(), mapper);
        // Computes the SECURITIES margin result here, before returning, with the third argument
        // true.
        result.getMarginResult(MLTradingType.SECURITIES, coercedStrikeCalculator, true);
        return result;
    }

    /**
     * setPrice is applied to the copy returned by order.copy() and not to the order passed in.
     */
    private static OrderData prepareSimulatedTradeFromOrder(final OrderData order, final InstrumentPricing pricing) {
        final OrderData simulatedTrade = order.copy();

        if (!simulatedTrade.getType().hasPrice()) {
            simulatedTrade.setPrice(pricing.getPrice(simulatedTrade.getInstrument()));
        }

        return simulatedTrade;
    }

    /**
     * For each replace, looks up the last replace in the chain of the order it refers to and
     * copies that group id; a group id of 0 or no replace found leaves the order as is. Example: a
     * replace refers to order 10, whose last replace has group 42, so the transaction replace gets
     * group 42.
     */
    private static void linkReplaceOfGroup(final OrderBook orderBook, final List<OrderData> transactionOrders) {
        for (OrderData transactionOrder : transactionOrders) {
            if (!transactionOrder.isReplace()) {
                continue; // only replace have to be linked
            }

            final OrderData lastReplace = OrderUtil.findLastReplace(orderBook, transactionOrder.getRefOrderId());

            if (lastReplace == null || lastReplace.getOrderGroupId() == 0L) {
                continue;
            }

            transactionOrder.setOrderGroupId(lastReplace.getOrderGroupId());
        }
    }

    /**
     * Builds two parallel lists: the replaces, and for each one the non-cancel book orders whose
     * id or refOrderId equals the replace's refOrderId. Example: a replace refers to 10, and the
     * book holds order 10 and order 11 with ref 10, so both are passed to
     * calculateReplaceWorkingQuantity.
     */
    private static void fillReplaceOrdersWorkingQuantity(final List<OrderData> allOrders,
                                                         final List<OrderData> transactionOrders) {
        final List<OrderData> replaces = new ArrayList<>(transactionOrders.size());

        for (OrderData transactionOrder : transactionOrders) {
            if (transactionOrder.isReplace()) {
                replaces.add(transactionOrder);
            }
        }

        final List<List<OrderData>> refered = new ArrayList<>(replaces.size());
        for (int i = 0; i < replaces.size(); i++) {
            refered.add(new ArrayList<>(0));
        }

        for (OrderData order : allOrders) {
            if (order.isCancel()) {
                continue;
            }

            for (int i = 0; i < replaces.size(); i++) {
                final long referencedId = replaces.get(i).getRefOrderId();

                if (referencedId == order.getOrderId() || referencedId == order.getRefOrderId()) {
                    refered.get(i).add(order);
                }
            }
        }

        for (int i = 0; i < replaces.size(); i++) {
            final OrderData replace = replaces.get(i);
            final double quantity = OrderUtil.calculateReplaceWorkingQuantity(replace, refered.get(i));
            // Compared through TosMath.equals rather than ==, so a near-zero quantity also counts
            // as none; removal goes through the caller's transactionOrders while the loop walks
            // the separate replaces list.
            if (!TosMath.equals(quantity, 0.0)) {
                replace.setWorkingQuantity(quantity);
            } else {
                // there is no quantity for processing, this replace won't produce any affect
                transactionOrders.remove(replace);
            }
        }
    }

    /**
     * Cancels mark their refOrderId; other new orders with a nonzero rootOrderId mark that root as
     * replaced. A working order is dropped if its own id was replaced or cancelled, or if its
     * refOrderId points to a replaced root. Example: a new order with root 5 drops working order 5
     * and working order 7, which refers to 5.
     */
    public static List<OrderData> filterReplacedOrders(final List<OrderData> workingOrders,
                                                       final Collection<OrderData> newOrders) {
        final List<OrderData> result = new ArrayList<>(workingOrders.size());
        final LongHashSet replacedIds = new LongHashSet();
        final LongHashSet cancelIds = new LongHashSet();
        for (final OrderData new_order : newOrders) {
            if (new_order.isCancel()) {
                cancelIds.add(new_order.getRefOrderId());
            } else {
                final long replacedId = new_order.getRootOrderId();
                if (replacedId != 0) {
                    replacedIds.add(replacedId);
                }
            }
        }

        for (final OrderData working_order : workingOrders) {
            if (replacedIds.contains(working_order.getOrderId())
                || working_order.getRefOrderId() != 0 && replacedIds.contains(working_order.getRefOrderId())
                || cancelIds.contains(working_order.getOrderId())) {
                continue;
            }
            result.add(working_order);
        }
        return result;
    }

    @Override
    protected PositionMarginingFactory createMarginingFactory(Account account,
        AccountMarginContext accountMarginContext, MarginingType type) {
        // The wrapper must be stored in the context before the factory is created, because the
        // factory is given that context.
        accountMarginContext.setWrapper(getMarginWrapper(type));
        return new PositionMarginingFactory(account, accountMarginContext, () -> calculationTime);
    }

    /**
     * RESULTING and ORIGINAL return cached wrappers; RESULTING_FOR_PNR builds a new one on every
     * call. With assertions disabled, an unmatched type returns null.
     */
    private TDAMarginWrapper getMarginWrapper(MarginingType type) {
        switch (type) {
        case RESULTING:
            return getResultingMarginWrapper();
        case ORIGINAL:
            return getOriginalMarginWrapper();
        case RESULTING_FOR_PNR:
            return getMarginWrapperForPNRResults();
        default:
            assert false: "impossible";
            return null;
        }
    }
}
