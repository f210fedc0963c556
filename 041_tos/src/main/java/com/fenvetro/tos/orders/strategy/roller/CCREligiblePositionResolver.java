package com.fenvetro.tos.orders.strategy.roller;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentStatus;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.Filter;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decides how much of a short call position can be tied to CC rolling strategies, given the
 * covering shares left after each working strategy's cover. Option quantities are negative for
 * short positions, and results are 0 or a negative whole contract count.
 */
public class CCREligiblePositionResolver {

    private final StrategiesProvider provider;
    /**
     * Shared instance reading the account's own order book; its provider holds no state between
     * calls.
     */
    private static final CCREligiblePositionResolver CURRENT_ACCOUNT_RESOLVER = new CCREligiblePositionResolver();

    /**
     *
     * @return a CCREligiblePositionResolver which takes into consideration only current Account data,
     * such as working CCRolling strategies and current positions.
     */
    public static CCREligiblePositionResolver getCurrentAccountResolver() {
        return CURRENT_ACCOUNT_RESOLVER;
    }

    /**
     * The method is intended to return a CCREligiblePositionResolver which will take into consideration projected working orders
     * and current positions, hence projected CC balance adjustment and rolling.
     *
     * @param provider a projected account provider.
     * @return instance of CCREligiblePositionResolver which will take a projected account layout into consideration.
     */
    public static CCREligiblePositionResolver createProjectedAccountResolver(StrategiesProvider provider) {
        return new CCREligiblePositionResolver(provider);
    }

    private CCREligiblePositionResolver() {
        provider = createStaticProvider();
    }

    private static StrategiesProvider createStaticProvider() {
        return new StrategiesProvider() {
            @Override
            public List<OrderStrategy> getWorkingStrategies(Account account) {
                return account.getOrderBook().getWorkingOrderStrategies();
            }

            @Override
            public Collection<OrderData> getWorkingOrders(Account account, Instrument underlying) {
                Collection<OrderData> orders = new ArrayList<>();
                for (OrderData order : account.getOrderBook().getWorkingOrders()) {
                    Instrument orderUnderlying = order.getUnderlyingInstrument();
                    // Orders without an underlying cannot match any position and are skipped.
                    if (orderUnderlying == null) {
                        continue;
                    }
                    if (underlying.getInstrumentId() == orderUnderlying.getInstrumentId()) {
                        orders.add(order);
                    }
                }
                return orders;
            }
        };
    }

    /**
     * Projected resolver; working strategies and orders come from the given provider instead of
     * the order book.
     */
    private CCREligiblePositionResolver(StrategiesProvider provider) {
        this.provider = provider;
    }

    public static final Comparator<Balance> OPEN_TIME_COMPARATOR = new Comparator<Balance>() {
        @Override
        public int compare(Balance o1, Balance o2) {
            // Math.signum of the long difference keeps the sign that a plain int cast could lose
            // for times far apart. Sorts ascending, oldest open adjustment first.
            return (int) Math.signum(o1.getLastOpenAdjustmentTime() - o2.getLastOpenAdjustmentTime());
        }
    };

    /**
     * Compare CC rolling strategies with next filters:
     *
     * Compare by filled quantity
     * Compare by time
     * Compare by id
     */
    public static final Comparator<CCRollingStrategy> OPTION_STRATEGIES_COMPARATOR = new Comparator<CCRollingStrategy>() {
        @Override
        public int compare(CCRollingStrategy o1, CCRollingStrategy o2) {
            // Only NaN counts as unfilled here, so a filled quantity of 0 still sorts ahead.
            if (!Double.isNaN(o1.getFilledQuantity()) && Double.isNaN(o2.getFilledQuantity())) {
                return -1;
            }
            if (Double.isNaN(o1.getFilledQuantity()) && !Double.isNaN(o2.getFilledQuantity())) {
                return 1;
            }
            // With the same filled state, the later time sorts first, because o2 minus o1 is
            // positive when o2 is later. A tie goes to the larger strategy id first.
            long timeDiff = o2.getTime() - o1.getTime();
            if (timeDiff != 0) {
                return timeDiff > 0 ? 1 : -1;
            }
            return o2.getStrategyId() == o1.getStrategyId() ? 0 : o2.getStrategyId() > o1.getStrategyId() ? 1 : -1;
        }
    };

    /**
     * Calculates eligible for working CC balance quantity.
     * Eligible balance quantity based upon next formula:
     * CoveringBalanceRemains - Filled quantity of working CC strategies <= Balance of provided option
     * CoveringBalanceRemains - available balance quantity
     *
     * @param account                  Account
     * @param position                 current position data
     * @param optionInstrument         instrument to trade
     * @param actionTime               current time when the order is placed or replace
     * @param toBeReplacedStrategyId   nullable, if non null and equal to CCRolling strategy id (or its ref strategy id)
     *                                 filled quantity of that strategy is taken into account for the eligible quantity.
     * @return eligible for adding to CCRD quantity for working option
     */
    public double getEligibleBalanceQuantity(Account account, Position position, Instrument optionInstrument, long actionTime, Long toBeReplacedStrategyId) {
        // The result is 0 or a negative whole contract count; covering and option must both pass
        // checkCommonConditions first.
        if (!checkCommonConditions(position.getUnderlying().getInstrument(), optionInstrument, actionTime)) {
            return 0;
        }

        Balance optionBalance = position.findBalance(optionInstrument);

        if (optionBalance == null) {
            return 0;
        }

        long availableQuantity = getEligibleRollingQuantity(account, position, optionBalance, actionTime, toBeReplacedStrategyId);
        // only a negative available quantity allows rolling
        if (availableQuantity > -1) {
            return 0;
        }
        return availableQuantity;
    }

    /**
     * Method checks if we could create a stub order over provided option instrument identified by symbol.
     * NOTE: quantity could exceed available quantity, this check shouldn't use for order updates with quantity change and
     * for new order generation
     *
     * @param account                       current user Account
     * @param option                        option instrument to trade
     * @param quantity                      working order quantity
     * @param actionTime                    current time when the order is placed or replace
     * @param toBeReplacedStrategyId        non null if we want to replace CCRD strategy by its id
     * @return true if stub order could be created
     */
    public boolean isStrategyEligible(Account account, Instrument option, double quantity, long actionTime, Long toBeReplacedStrategyId) {
        Instrument covering = option.getParentInstrument();

        if (!checkCommonConditions(covering, option, actionTime)) {
            return false;
        }

        Position position = account.getPosition(covering.getSymbol());
        if (position == null) {
            return false;
        }

        Balance optionBalance = position.findBalance(option);
        if (optionBalance == null) {
            return false;
        }

        long availableQuantity = getEligibleRollingQuantity(account, position, optionBalance, actionTime, toBeReplacedStrategyId);
        // Eligible when the requested quantity is no larger in size than the available one:
        // available -5 accepts -3 and -5 but not -6. With available 0, any negative quantity is
        // refused.
        return TosMath.compare(availableQuantity, quantity) <= 0;
    }

    private long getEligibleRollingQuantity(Account account, Position position, Balance optionBalance, long actionTime, Long toBeReplacedStrategyId) {
        Balance underlying = position.getUnderlying();
        double quantityRemains = underlying.getBalance();

        List<CCRollingStrategy> workingStrategies = getWorkingCCRStrategiesByUnderlying(account, underlying.getInstrument());

        // The strategy being replaced is taken out, so its cover is not subtracted below and its
        // unfilled part is not counted against the option. Its filled part is added back in
        // getAvailableQuantity. The list is built by getWorkingCCRStrategies for this call, so
        // removing from it changes nothing outside.
        CCRollingStrategy toReplacedStrategy = removeToBeReplacedStrategy(toBeReplacedStrategyId, workingStrategies);
        double toReplacedFilledQuantity = toReplacedStrategy != null && !Double.isNaN(toReplacedStrategy.getFilledQuantity()) ? toReplacedStrategy.getFilledQuantity() : 0.d;

        for (CCRollingStrategy strategy : workingStrategies) {
            // Cover of every working strategy on this underlying is subtracted, whatever option it
            // rolls, so strategies on other options also reduce what is left for this one.
            quantityRemains -= Math.abs(strategy.getQuantity() * strategy.getRolledInstrument().getSPC());
        }

        // With no shares left over, no option quantity can be added.
        if (!TosMath.isPositive(quantityRemains)) {
            return 0;
        }

        return getAvailableQuantity(quantityRemains, workingStrategies, optionBalance, toReplacedFilledQuantity, actionTime);
    }

    /**
     * Returns option balances for which there are working CC Rolling strategies.
     *
     * @param account  Account
     * @param position position data
     * @return option instruments for selected position for which working CC rolling strategies exists.
     */
    public List<Balance> getBalancesWithWorkingStrategy(Account account, Position position) {
        List<Balance> balanceList = null;
        Map<Integer, List<CCRollingStrategy>> workingStrategies = getWorkingCCRStrategiesMap(account, position.getUnderlying().getInstrument());
        for (Balance optionBalance : position.getOptions()) {
            // Only the option's instrument id is matched; any working strategy on it counts,
            // filled or not.
            if (workingStrategies.containsKey(optionBalance.getInstrumentId())) {
                if (balanceList == null) {
                    balanceList = new ArrayList<>();
                }
                balanceList.add(optionBalance);
            }
        }

        return balanceList != null ? balanceList : Collections.<Balance>emptyList();
    }

    /**
     * Selects currently available option instruments to roll providing current position data and actionTime.
     * No respect to user selection and orders that are under processing.
     *
     * @param account    Account
     * @param position   Position data
     * @param actionTime current time when the order is placed or replace
     * @return option balances that are currently available to roll.
     */
    public List<Balance> filterEligibleRollingBalances(Account account, Position position, long actionTime) {
        Balance underlying = position.getUnderlying();
        if (!isValidCoveringInstrument(underlying.getInstrument())) {
            return Collections.<Balance>emptyList();
        }
        double quantityRemains = underlying.getBalance();

        List<CCRollingStrategy> workingStrategies = getWorkingCCRStrategiesByUnderlying(account, underlying.getInstrument());

        for (CCRollingStrategy strategy : workingStrategies) {
            quantityRemains -= Math.abs(strategy.getQuantity() * strategy.getRolledInstrument().getSPC());
        }

        if (Double.isNaN(quantityRemains) || !TosMath.isPositive(quantityRemains)) {
            return Collections.<Balance>emptyList();
        }

        List<Balance> balances = null;
        for (Balance optionBalance : position.getOptions()) {
            // No strategy is being replaced here, so no filled part is added back.
            long availableQuantity = getAvailableQuantity(quantityRemains, workingStrategies, optionBalance, 0, actionTime);
            // only a negative available quantity allows rolling
            if (availableQuantity > -1) {
                continue;
            }
            if (balances == null) {
                balances = new ArrayList<>();
            }
            balances.add(optionBalance);
        }
        return balances != null ? balances : Collections.<Balance>emptyList();
    }

    // Calculates available quantity of the option for trading CC strategy
    // returns negative quantity if we can trade provided quantity
    private long getAvailableQuantity(double coveringBalanceRemains, List<CCRollingStrategy> workingStrategies,
                                      Balance optionBalance, double toReplacedFilledQuantity, long actionTime) {

        if (!isValidOptionBalance(optionBalance, actionTime)) {
            return 0;
        }

        // At least one contract's worth of covering shares, the option's SPC, must remain,
        // otherwise nothing is available.
        if (TosMath.compare(coveringBalanceRemains, optionBalance.getInstrument().getSPC()) < 0) {
            return 0;
        }

        // remove 'quantity' of working strategies from option balance remains
        double strategiesUnfilledQuantity = getStrategiesUnfilledQuantity(workingStrategies, optionBalance.getInstrument());

        // If we replace already existing order then we should take filled quantity of old CCRD order into consideration,
        // if filled part currently exist, and add up it to the newly created quantity of the order (= provided quantity).
        // we always have 0 if our order is newly created order.
        double optionBalanceRemains = optionBalance.getBalance() - strategiesUnfilledQuantity + toReplacedFilledQuantity;

        return calculateOptionQuantity(coveringBalanceRemains, optionBalanceRemains, optionBalance);
    }

    /**
     * @return Map where key is instrumentId and value is projected quantity of orders associated with the instrument either option(sent order can contains legs on different instruments), or underlying for stock-like orders.
     */
    private Map<Integer, Double> getProjectedOrdersQuantityByInstrument(Account account, Instrument underlying) {
        Collection<OrderData> orders = provider.getWorkingOrders(account, underlying);
        if (orders.isEmpty()) {
            return Collections.emptyMap();
        }
        // Keys mix the covering instrument with option instruments; callers look the covering up
        // by its own id.
        Map<Integer, Double> quantities = new HashMap<>();
        for (OrderData order : orders) {
            // Allocation master orders and orders waiting for activated linked quantity do not add
            // to the projection.
            if (OrderData.isAllocationMasterOrder(order) || order.isNeedActivatedLinkedQty()) {
                continue;
            }
            for (OrderLeg leg : order.getLegs()) {
                // Only sells of options (negative legs) and buys of non-options (positive legs)
                // are counted. Option buys and share sells are left out of the projection.
                if ((leg.getInstrument().isOption() && leg.getQuantity() < 0) || (!leg.getInstrument().isOption() && leg.getQuantity() > 0)) {
                    Double existQuantity = quantities.get(leg.getInstrument().getInstrumentId());
                    existQuantity = existQuantity != null ? existQuantity : 0;
                    // Each leg counts only its working fraction, rounded: a 100-share leg at
                    // fraction 0.4 adds the rounding of 40.
                    double orderLegWorkingQuantity = TosMath.round(leg.getQuantity() * order.getWorkingFraction());
                    quantities.put(leg.getInstrument().getInstrumentId(), existQuantity + orderLegWorkingQuantity);
                }
            }
        }
        return quantities;
    }

    /**
     * Calculates projected covering balance.
     * @param position Current existed position.
     * @param covering Underlying instrument.
     * @param workingStrategies Working CCRolling strategies for the position.
     * @param ordersQuantityByInstrument Projected quantity by instrument.
     * @param isOrderCreated No needed for stub orders, used only for modify order.
     * @param coveringLegQuantity Quantity of the covering leg of the order that we modify.
     * @return current + projected covering balance remains.
     */
    private static double getProjectedCoveringBalance(Position position, Instrument covering, Collection<CCRollingStrategy> workingStrategies,
                                               Map<Integer, Double> ordersQuantityByInstrument, boolean isOrderCreated, double coveringLegQuantity) {
        // A missing position or a NaN covering balance starts from zero.
        double coveringBalance = position != null && !Double.isNaN(position.getUnderlying().getBalance()) ? position.getUnderlying().getBalance() : 0;
        for (CCRollingStrategy strategy : workingStrategies) {
            coveringBalance -= Math.abs(strategy.getQuantity() * strategy.getRolledInstrument().getSPC());
        }
        Double coveringOrdersQty = ordersQuantityByInstrument.get(covering.getInstrumentId());
        if (coveringOrdersQty != null) {
            coveringBalance += coveringOrdersQty;
        }
        // Modifying adds the covering leg of the order being changed on top of the projected
        // orders.
        if (!isOrderCreated) {//current order modifying
            coveringBalance += coveringLegQuantity;
        }
        return coveringBalance;
    }

    /**
     * Calculates projected option balance.
     * @param position Current existed position.
     * @param option Option instrument.
     * @param ordersQuantityByInstrument Projected quantity by instrument.
     * @param isOrderCreated No needed for stub orders, used only for modify order.
     * @param optionLegQuantity Quantity of the option leg of the order that we modify.
     * @return current + projected option balance.
     */
    private static double getProjectedOptionBalance(Position position, Instrument option, Map<Integer, Double> ordersQuantityByInstrument,
                                                    boolean isOrderCreated, double optionLegQuantity) {
        Balance optionBalance = position != null ? position.findBalance(option) : null;
        double projectedOptionBalance = optionBalance != null ? optionBalance.getBalance() : 0;
        Double optionOrdersQty = ordersQuantityByInstrument.get(option.getInstrumentId());
        if (optionOrdersQty != null) {
            projectedOptionBalance +=  optionOrdersQty;
        }
        if (!isOrderCreated) {
            projectedOptionBalance += optionLegQuantity;
        }
        return projectedOptionBalance;
    }

    /**
     * Method checks if creating a order leg with provided quantity over provided option instrument is possible.
     *
     * @param account Account.
     * @param option Option instrument.
     * @param quantity Option leg quantity.
     * @param actionTime Current time when the stub order is created.
     * @return true if stub order could be created.
     */
    public boolean isEligibleProjectedStrategy(Account account, Instrument option, double quantity, long actionTime) {
        // New stub order: there is no covering leg and nothing of an existing order to add back.
        return isEligibleProjectedStrategyOrder(account, option, quantity, 0, true, actionTime);
    }

    /**
     * Method checks filling projected orders and positions with provided option and covering leg quantities if it is possible.
     *
     * @param account Account.
     * @param option Option instrument.
     * @param optionLegQuantity  Option leg quantity.
     * @param coveringLegQuantity Underlying leg quantity.
     * @param isOrderCreated False for modify order updates, true for new orders.
     * @param actionTime Current time when the stub order is created.
     * @return true if updating option and covering legs is possible.
     */
    public boolean isEligibleProjectedStrategyOrder(Account account, Instrument option, double optionLegQuantity, double coveringLegQuantity, boolean isOrderCreated, long actionTime) {
        // Only a negative option leg can be checked here; zero or positive is refused at once.
        if (!TosMath.isNegative(optionLegQuantity)) {
            return false;
        }
        Instrument covering = option.getUnderlyingInstrument();
        if (!checkCommonConditions(covering, option, actionTime)) {
            return false;
        }
        List<CCRollingStrategy> workingStrategies = getWorkingCCRStrategiesByUnderlying(account, covering);
        Position position = account.getPosition(covering.getSymbol());
        Map<Integer, Double> ordersQuantityByInstrument = getProjectedOrdersQuantityByInstrument(account, covering);
        double projectedCoveringBalance = getProjectedCoveringBalance(position, covering, workingStrategies, ordersQuantityByInstrument, isOrderCreated, coveringLegQuantity);
        if (!TosMath.isPositive(projectedCoveringBalance)) {
            return false;
        }
        double projectedOptionBalance = getProjectedOptionBalance(position, option, ordersQuantityByInstrument, isOrderCreated, optionLegQuantity) ;
        double strategiesUnfilledQuantity = getStrategiesUnfilledQuantity(workingStrategies, option);

        projectedOptionBalance -= strategiesUnfilledQuantity;
        // Rejects a leg larger in size than the projected short balance: with -3 projected and a
        // -5 leg, -3 - (-5) = 2 is positive.
        if (TosMath.isPositive(projectedOptionBalance - optionLegQuantity)) {
            return false;
        }
        double strategyCoverBalance = Math.abs(optionLegQuantity * option.getSPC());
        // The full cover of the leg must fit: a -2 leg with SPC 100 needs 200 projected covering
        // shares.
        if (TosMath.isNegative(projectedCoveringBalance - strategyCoverBalance)) {
            return false;
        }
        return true;
    }

    /**
     * Turns the option balance remains into a whole contract count of 0 or below, capped by the
     * covering shares. The remains are rounded to a long first, so anything that rounds to 0 or
     * above yields 0. When the shares cannot cover the full count, the count shrinks to what they
     * hold. For example, remains of -5 with SPC 100 need 500 shares; with 320 left the result is
     * TosMath.round(-1 * 320 / 100), the rounding of -3.2.
     */
    private static long calculateOptionQuantity(double coveringBalanceRemains, double optionBalanceRemains, Balance optionBalance) {
        long optionRoundQty = (long)TosMath.round(optionBalanceRemains);
        if (optionRoundQty > -1) {
            return 0;
        }
        double optionCoverBalanceAbs = Math.abs(optionRoundQty) * optionBalance.getInstrument().getSPC();
        if (TosMath.compare(coveringBalanceRemains, optionCoverBalanceAbs) < 0) {
            float signum = Math.signum(optionRoundQty);
            return (long) TosMath.round(signum * coveringBalanceRemains / optionBalance.getInstrument().getSPC());
        }

        return optionRoundQty;
    }

    private static CCRollingStrategy removeToBeReplacedStrategy(Long toBeReplacedStrategyId, List<CCRollingStrategy> workingStrategies) {
        if (toBeReplacedStrategyId == null) {
            return null;
        }
        // Removes only the first strategy whose own id or ref id matches; any further match stays
        // in the list.
        for (Iterator<CCRollingStrategy> iterator = workingStrategies.iterator(); iterator.hasNext(); ) {
            CCRollingStrategy strategy = iterator.next();
            if (strategy.getStrategyId() == toBeReplacedStrategyId || strategy.getRefStrategyId() == toBeReplacedStrategyId) {
                iterator.remove();
                return strategy;
            }
        }
        return null;
    }

    /**
     * Filters eligible strategies for roll for provided position.
     * Result list includes own and projected strategies.
     * @param account Account.
     * @param position Current position data.
     * @param actionTime Current time.
     * @return List of all working and projected CCRD strategies.
     */
    public List<CCRollingStrategy> filterEligibleStrategiesForRolling(Account account, Position position, long actionTime) {

        Balance underlying = position.getUnderlying();
        if (underlying == null || !isValidCoveringInstrument(underlying.getInstrument())) {
            return Collections.<CCRollingStrategy>emptyList();
        }

        List<CCRollingStrategy> workingStrategies = getWorkingCCRStrategiesByUnderlying(account, underlying.getInstrument());
        List<CCRollingStrategy> eligibleStrategies;
        double coveringBalance;
        if (Double.isNaN(underlying.getBalance()) || !TosMath.isPositive(underlying.getBalance()) || position.getOptions().isEmpty()) {
            eligibleStrategies = Collections.<CCRollingStrategy>emptyList();
            coveringBalance = 0;
        } else {
            coveringBalance = underlying.getBalance();
            Map<Integer, List<CCRollingStrategy>> workingStrategiesMap = prepareStrategiesByInstrument(workingStrategies);
            // No working strategies on this underlying. Projected candidates come from the same
            // list, so there are none either.
            if (workingStrategiesMap.values().isEmpty()) {
                return Collections.<CCRollingStrategy>emptyList();
            }
            List<Balance> sortedPositionBalances = new ArrayList<>(position.getOptions());
            // Option balances are served oldest open adjustment first, so earlier positions claim
            // covering shares before later ones.
            Collections.sort(sortedPositionBalances, OPEN_TIME_COMPARATOR);
            List<CCRollingStrategy> strategies = null;

            for (Balance optionBalance : sortedPositionBalances) {
                if (!isValidOptionBalance(optionBalance, actionTime)) {
                    continue;
                }
                if (TosMath.isNegative(coveringBalance)) {
                    break;
                }
                List<CCRollingStrategy> optionStrategies = workingStrategiesMap.get(optionBalance.getInstrumentId());
                if (optionStrategies == null) {
                    continue;
                }

                double optionBalanceRemains = optionBalance.getBalance();

                //order option strategies: filled first, then by time and id
                Collections.sort(optionStrategies, OPTION_STRATEGIES_COMPARATOR);

                for (CCRollingStrategy strategy : optionStrategies) {
                    // A positive remainder means the short balance is already used up by
                    // strategies taken; the rest for this option are not considered.
                    if (TosMath.isPositive(optionBalanceRemains)) {
                        break;
                    }

                    // Strategies waiting for a projected order are judged later in
                    // getEligibleProjectedStrategies, against projected balances.
                    if (strategy.isWaitProjectedOrder()) {
                        continue;
                    }
                    double unfilledQuantityAbs = Math.abs(strategy.getUnfilledQuantity());
                    // Skips a strategy whose unfilled quantity is larger in size than the short
                    // quantity still unclaimed: remains of -3 cannot take 5 unfilled.
                    if (TosMath.isNegative(Math.abs(optionBalanceRemains) - unfilledQuantityAbs)) {
                        continue;
                    }

                    // Cover is measured on the full strategy quantity times the rolled
                    // instrument's SPC, not on the unfilled part.
                    double strategyCoverBalance = Math.abs(strategy.getQuantity() * strategy.getRolledInstrument().getSPC());
                    if (TosMath.isNegative(coveringBalance - strategyCoverBalance)) {
                        continue;
                    }
                    if (strategies == null) {
                        strategies = new ArrayList<>();
                    }
                    strategies.add(strategy);
                    coveringBalance -= strategyCoverBalance;
                    optionBalanceRemains -= strategy.getUnfilledQuantity();
                }
            }
            eligibleStrategies = strategies == null ? Collections.<CCRollingStrategy>emptyList() : Collections.unmodifiableList(strategies);
            // Projected strategies must be resolved before anything is appended to strategies.
            // eligibleStrategies is an unmodifiable view of that same list, so appending first
            // would hand the projected entries back in as real ones. coveringBalance is what the
            // real strategies left over.
            List<CCRollingStrategy> projectedStrategies = getEligibleProjectedStrategies(account, position, actionTime, workingStrategies, eligibleStrategies, coveringBalance);
            if (projectedStrategies != null && !projectedStrategies.isEmpty()) {
                if (strategies == null) {
                    strategies = new ArrayList<>();
                }
                strategies.addAll(projectedStrategies);
            }
            return strategies != null ? strategies : Collections.<CCRollingStrategy>emptyList();
        }
        // Reached only when the covering balance is NaN or not positive, or there are no option
        // balances. Projected strategies are then judged from a zero covering balance plus
        // projected covering orders.
        return getEligibleProjectedStrategies(account, position, actionTime, workingStrategies, eligibleStrategies, coveringBalance);
    }

    private static double getStrategiesUnfilledQuantity(List<CCRollingStrategy> workingStrategies, Instrument option) {
        double strategiesUnfilledQuantity = 0;
        for (CCRollingStrategy strategy : workingStrategies) {
            if (strategy.getRolledInstrument().getInstrumentId() == option.getInstrumentId()) {
                strategiesUnfilledQuantity += strategy.getUnfilledQuantity();
            }
        }
        return strategiesUnfilledQuantity;
    }

    private double getProjectedOptionBalanceRemains(Position position, Instrument option, Map<Integer, Double> projectedOptionBalanceRemains, List<CCRollingStrategy> workingStrategies, Map<Integer, Double> ordersQuantityByInstrument) {
        // The first lookup for an option computes position balance plus projected legs minus
        // unfilled of the given strategies, and caches it. Later lookups return the cached value,
        // which the caller lowers as it accepts strategies.
        Double projectedOptionBalance = projectedOptionBalanceRemains.get(((option.getInstrumentId())));
        if (projectedOptionBalance == null) {
            projectedOptionBalance = getProjectedOptionBalance(position, option, ordersQuantityByInstrument, true, 0);
            double strategiesUnfilledQuantity = getStrategiesUnfilledQuantity(workingStrategies, option);
            projectedOptionBalance -= strategiesUnfilledQuantity;
            projectedOptionBalanceRemains.put(option.getInstrumentId(), projectedOptionBalance);
        }
        return projectedOptionBalance;
    }

    private List<CCRollingStrategy> getEligibleProjectedStrategies(Account account, Position position, long actionTime, List<CCRollingStrategy> workingStrategies, List<CCRollingStrategy> eligibleRealStrategies, double coveringBalance) {
        Map<Integer, Double> ordersQuantityByInstrument = getProjectedOrdersQuantityByInstrument(account, position.getUnderlying().getInstrument());
        // The map may hold the covering entry next to option entries, so the count drops by one
        // when the covering id is present. If none are left, there are no projected option legs
        // and no projected strategy can pass.
        int optionInstrumentsCount = ordersQuantityByInstrument.size();
        Double underlyingOrdersQty = ordersQuantityByInstrument.get(position.getUnderlying().getInstrumentId());
        if (underlyingOrdersQty != null) {
            coveringBalance += underlyingOrdersQty;
            optionInstrumentsCount--;
        }

        if (!TosMath.isPositive(coveringBalance) || optionInstrumentsCount == 0) {
            return Collections.<CCRollingStrategy>emptyList();
        }

        Map<Integer, Double> projectedOptionBalanceRemains = new HashMap<>();
        List<CCRollingStrategy> strategies = null;
        for (CCRollingStrategy strategy : workingStrategies) {
            if (!strategy.isWaitProjectedOrder()) {
                continue;
            }
            if (isInvalidOptionInstrument(strategy.getRolledInstrument(), actionTime)) {
                continue;
            }
            // Only the eligible real strategies are subtracted from the projected option balance,
            // so real strategies that did not fit leave it untouched.
            double projectedOptionBalance  = getProjectedOptionBalanceRemains(position, strategy.getRolledInstrument(), projectedOptionBalanceRemains, eligibleRealStrategies, ordersQuantityByInstrument);
            // The strategy quantity may not be more negative than the projected option balance
            // still unclaimed: with -5 left, -3 passes and -6 is skipped.
            if (TosMath.compare(strategy.getQuantity(), projectedOptionBalance) < 0) {
                continue;
            }
            double strategyCoverBalance = Math.abs(strategy.getQuantity() * strategy.getRolledInstrument().getSPC());
            if (TosMath.isNegative(coveringBalance - strategyCoverBalance)) {
                continue;
            }
            if (strategies == null) {
                strategies = new ArrayList<>();
            }
            strategies.add(strategy);
            coveringBalance -= strategyCoverBalance;
            // Stored back so the next projected strategy on the same option sees what this one
            // took.
            projectedOptionBalance -= strategy.getUnfilledQuantity();
            projectedOptionBalanceRemains.put(strategy.getRolledInstrument().getInstrumentId(), projectedOptionBalance);
        }
        return strategies != null ? strategies : Collections.<CCRollingStrategy>emptyList();
    }

    /**
     * Collects working CC rolling strategies by option instrument.
     *
     * @param account Account.
     * @param optionInstrument Option instrument.
     * @return Working and projected CCRD strategies by provided optionInstrument.
     */
    public List<CCRollingStrategy> getWorkingCCRStrategiesByOption(Account account, final Instrument optionInstrument) {
        Filter<CCRollingStrategy> filter = new Filter<CCRollingStrategy>() {
            @Override
            public boolean accept(CCRollingStrategy strategy) {
                return strategy.getRolledInstrument().getInstrumentId() == optionInstrument.getInstrumentId();
            }
        };
        return getWorkingCCRStrategies(provider.getWorkingStrategies(account), filter);
    }

    private Map<Integer, List<CCRollingStrategy>> getWorkingCCRStrategiesMap(Account account, final Instrument underlyingInstrument) {
        List<CCRollingStrategy> workingStrategies = getWorkingCCRStrategiesByUnderlying(account, underlyingInstrument);

        return prepareStrategiesByInstrument(workingStrategies);
    }

    private static Map<Integer, List<CCRollingStrategy>> prepareStrategiesByInstrument(List<CCRollingStrategy> workingStrategies) {
        if (workingStrategies.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Integer, List<CCRollingStrategy>> map = new HashMap<>();

        for (CCRollingStrategy strategy : workingStrategies) {
            List<CCRollingStrategy> strategies = map.get(strategy.getRolledInstrument().getInstrumentId());
            if (strategies == null) {
                map.put(strategy.getRolledInstrument().getInstrumentId(), strategies = new ArrayList<>());
            }
            strategies.add(strategy);
        }
        return map;
    }

    /**
     * Collects all working CC rolling strategies for provided underlying instrument.
     *
     * @param account Account.
     * @param instrument Underlying instrument.
     * @return Working and projected CCRD strategies by provided underlying.
     */
    public List<CCRollingStrategy> getWorkingCCRStrategiesByUnderlying(Account account, final Instrument instrument) {
        Filter<CCRollingStrategy> filter = new Filter<CCRollingStrategy>() {
            @Override
            public boolean accept(CCRollingStrategy strategy) {
                // Matches underlying id on both sides, so any instrument with the same underlying
                // id selects the same strategies.
                return strategy.getRolledInstrument().getUnderlyingId() == instrument.getUnderlyingId();
            }
        };
        return getWorkingCCRStrategies(provider.getWorkingStrategies(account), filter);
    }

    private List<CCRollingStrategy> getWorkingCCRStrategies(List<OrderStrategy> workingStrategies, Filter<CCRollingStrategy> filter) {
        List<CCRollingStrategy> result = null;
        // Refs of pending replaces are gathered in a separate first pass, because a replacement
        // may come before or after the strategy it replaces in the list.
        Set<Long> replacedStrategyIds = new HashSet<>();
        for (OrderStrategy strategy : workingStrategies) {
            if (strategy.getStatus() == OrderStatus.PENDING_REPLACE) {
                replacedStrategyIds.add(strategy.getRefStrategyId());
            }
        }

        for (OrderStrategy strategy : workingStrategies) {
            if (!((strategy instanceof CCRollingStrategy)
                    && filter.accept((CCRollingStrategy)strategy))) {
                continue;
            }

            // Keeps a strategy unless its id or ref id is the ref of a pending replace. The
            // pending replacement itself is always kept, so a replace in flight is counted once,
            // through its new version.
            if (strategy.getStatus() == OrderStatus.PENDING_REPLACE
                    || !(replacedStrategyIds.contains(strategy.getStrategyId())
                    || replacedStrategyIds.contains(strategy.getRefStrategyId()))) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add((CCRollingStrategy)strategy);
            }
        }
        return result != null ? result : Collections.<CCRollingStrategy>emptyList();
    }

    private static boolean checkCommonConditions(Instrument covering, Instrument option, long actionTime) {
        if (!isValidCoveringInstrument(covering)) {
            return false;
        }

        if (isInvalidOptionInstrument(option, actionTime)) {
            return false;
        }

        return true;
    }

    /**
     * Checks if underlying for CC Rolling could be considered.
     *
     * @param underlying underlying balance
     * @return true if balance could be considered as valid underlying balance.
     */
    public static boolean isValidUnderlying(Balance underlying) {
        if (underlying == null) {
            return false;
        }
        if (Double.isNaN(underlying.getBalance()) || !TosMath.isPositive(underlying.getBalance())) {
            return false;
        }
        return isValidCoveringInstrument(underlying.getInstrument());
    }

    /**
     * Checks if underlying for CC Rolling could be considered.
     *
     * @param instrument instrument to check.
     * @return true if instrument could be considered as covering symbol.
     */
    public static boolean isValidCoveringInstrument(Instrument instrument) {
        if (instrument == null) {
            return false;
        }
        if (instrument.getStatus() != InstrumentStatus.OPEN) {
            return false;
        }

        // The covering instrument must be open and stock-like.
        return instrument.isStockLike();
    }

    /**
     * Checks if option should take part in rolling action or filtering procedures.
     *
     * @param optionBalance option instrument to check
     * @param actionTime    current time
     * @return true if option instrument could be considered as eligible instrument for perform rolling action
     */
    public static boolean isValidOptionBalance(Balance optionBalance, long actionTime) {
        if (optionBalance == null) {
            return false;
        }

        // Only short, negative option balances can take part.
        if (!TosMath.isNegative(optionBalance.getBalance())) {
            return false;
        }
        if (isInvalidOptionInstrument(optionBalance.getInstrument(), actionTime)) {
            return false;
        }
        return true;
    }

    /**
     * Checks if option may be considered as eligible instrument for creating or replacing CC Rolling order.
     *
     * @param optionInstrument option instrument to check
     * @param actionTime    current time
     * @return true if option instrument could not be considered as eligible instrument for perform rolling action
     */
    public static boolean isInvalidOptionInstrument(Instrument optionInstrument, long actionTime) {
        if (optionInstrument == null) {
            return true;
        }
        if (optionInstrument.getStatus() != InstrumentStatus.OPEN) {
            return true;
        }

        // QUARTERLYS, options that are neither standard nor mini, and anything but a call are all
        // excluded.
        if (optionInstrument.getExpirationStyle() == ExpirationStyle.QUARTERLYS) {
            return true;
        }
        if (!optionInstrument.isStandardOption() && !optionInstrument.isMiniOption()) {
            return true;
        }
        if (optionInstrument.getOptionType() != OptionType.CALL) {
            return true;
        }

        // Expiration must be strictly after the day Timing.CST gives for actionTime; an option
        // expiring that day is invalid.
        Timing.Day today = Timing.CST.getByTime(actionTime);
        return !(StrategyUtil.calculateStrategyExpirationDayId(optionInstrument) > today.day_id);
    }
}
