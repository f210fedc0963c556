package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.MarginBalanceRequest;
import com.ameritrade.jasom.margins.service.domain.MarginRequest;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.OrderPart;
import com.ameritrade.jasom.margins.service.domain.Position;
import com.ameritrade.jasom.margins.service.domain.Security;
import com.ameritrade.jasom.margins.service.domain.SubAccount;
import com.ameritrade.jasom.margins.service.exceptions.MarginsError;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.tda.margin.mapping.api.MLResultCalculator;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.tos.util.TradingTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Calculates a balance margin result based on TOS account.
 * Uses {@link #create} to create a new margin result based
 * on provided account data.
 */
@SuppressWarnings("WeakerAccess")
public class MLBalanceResultCalculator implements MLResultCalculator {

    private static final Logging log = Logging.getLogging(MLBalanceResultCalculator.class);

    private static final MarginBalanceRequest.PNRType DEFAULT_PNR_TYPE = MarginBalanceRequest.PNRType.UNCORRELATED;
    // null - disable
    private static volatile MarginBalanceRequest.PNRType pnrType;

    private final MarginResult result;

    /**
     * Calculates a new balance margin result based on provided
     * account information.
     * @param accountMapper ML and TOS account mapper
     * @param tradingType trading type of the account to calculate
     */
    public static MLBalanceResultCalculator create(MLAccountMapper accountMapper, MLTradingType tradingType) {
        return create(accountMapper, tradingType, false, false);
    }

    /**
     * Calculates a new balance margin result based on provided
     * account information.
     * @param accountMapper ML and TOS account mapper
     * @param tradingType trading type of the account to calculate
     * @param forcePnrCalculation true if ProjectedNetRisk calculation should be attempted
     * @param isAccountDump passed to the account mapper when the account is created
     */
    public static MLBalanceResultCalculator create(MLAccountMapper accountMapper, MLTradingType tradingType,
                                                   boolean forcePnrCalculation, boolean isAccountDump) {
        return create(accountMapper, tradingType, forcePnrCalculation, TradingTime.getMillis(), isAccountDump);
    }

    /**
     * Calculates a new balance margin result based on provided
     * account information.
     * @param accountMapper ML and TOS account mapper
     * @param tradingType trading type of the account to calculate
     * @param calculationTime calculation time, used as the request date
     */
    public static MLBalanceResultCalculator create(MLAccountMapper accountMapper, MLTradingType tradingType,
                                                   long calculationTime) {
        return create(accountMapper, tradingType, false, calculationTime, false);
    }

    /**
     * Calculates a new balance margin result based on provided
     * account information.
     * @param accountMapper ML and TOS account mapper
     * @param tradingType trading type of the account to calculate
     * @param forcePnrCalculation true if ProjectedNetRisk calculation should be attempted
     * @param calculationTime calculation time, used as the request date
     */
    public static MLBalanceResultCalculator create(MLAccountMapper accountMapper, MLTradingType tradingType,
                                                   boolean forcePnrCalculation, long calculationTime) {
        return create(accountMapper, tradingType, forcePnrCalculation, calculationTime, false);
    }

    /**
     * Calculates a new balance margin result based on provided
     * account information.
     * @param accountMapper ML and TOS account mapper
     * @param tradingType trading type of the account to calculate
     * @param forcePnrCalculation true if ProjectedNetRisk calculation should be attempted
     * @param calculationTime calculation time, used as the request date
     * @param isAccountDump passed to the account mapper when the account is created
     */
    public static MLBalanceResultCalculator create(MLAccountMapper accountMapper, MLTradingType tradingType,
                                                   boolean forcePnrCalculation, long calculationTime,
                                                   boolean isAccountDump) {
        return new MLBalanceResultCalculator(accountMapper, tradingType, forcePnrCalculation, calculationTime, isAccountDump);
    }

    private MLBalanceResultCalculator(MLAccountMapper accountMapper, MLTradingType tradingType,
                                      boolean forcePnrCalculation, long calculationTime, boolean isAccountDump) {
        AccountSummary account = accountMapper.getTosSummary();
        Account tdaAccount = accountMapper.createAccount(tradingType, isAccountDump);

        final MLRulesCache rulesCache = MLRulesCache.getInstance(accountMapper.getMarginingContext());
        rulesCache.setUp(account);

        // A forced calculation always uses the default type; otherwise the shared toggle applies,
        // and a null there means no Projected Net Risk is requested.
        final MarginBalanceRequest.PNRType pnrType = forcePnrCalculation ? DEFAULT_PNR_TYPE :
            MLBalanceResultCalculator.pnrType;

        MarginResult marginResult = getBalanceMarginResult(tdaAccount, pnrType, calculationTime);

        // The per-underlying recalculation runs only for securities accounts, and only when the
        // mapper flags the first result.
        if (tradingType == MLTradingType.SECURITIES &&
                accountMapper.isCustomMarginResultRequired(marginResult)) {
            /*
               Recalculate per underlying: each order is tried as a position while the other orders stay
               working, and the order giving the best option BP among the risky ones is applied as a position
               in the final calculation.
            */
            marginResult = customMarginResultCalculator(tdaAccount, accountMapper, calculationTime, pnrType, marginResult);
        }

        this.result = marginResult;

        // Only the final result is checked: an error there throws a RuntimeException out of the
        // constructor.
        MLMappingHelper.checkErrors(account, result);
    }

    @Override
    public MarginResult getResult() {
        return result;
    }

    /**
     * This is a static toggle, so it changes every calculator created afterwards that is not
     * forced.
     */
    public static void enablePnr() {
        pnrType = DEFAULT_PNR_TYPE;
    }

    public static void disablePnr() {
        pnrType = null;
    }

    /**
     * Calculates a new balance margin result based on provided
     * account information.
     * @param account ML Account
     * @param pnrType type used for Projected Net Risk calculation
     * @param calculationTime calculation time, used as the request date
     */
    public static MarginResult getBalanceMarginResult(
        Account account, MarginBalanceRequest.PNRType pnrType, long calculationTime) {
        MarginBalanceRequest request =
            new MarginBalanceRequest(account, true, MarginRequest.Pricing.RealTime);
        request.setErrorLevel(MarginsError.ErrorLevel.Conditional);
        // calculationTime is taken as epoch millis and placed in a Calendar with the default time
        // zone.
        final Calendar requestDate = Calendar.getInstance();
        requestDate.setTimeInMillis(calculationTime);
        request.setRequestDate(requestDate);
        request.setPNRType(pnrType);
        return request.process();
    }

    public static MarginResult customMarginResultCalculator(
            Account tdaAccount, MLAccountMapper accountMapper, long calculationTime,
            MarginBalanceRequest.PNRType pnrType, MarginResult originalMarginResult) {
        log.info("TDAML margin result might have been incorrect for A#" + tdaAccount.getAccountID() + "," +
                " custom calculation will be performed.");

        final double originalOBP = MLMappingHelper.getOptionBP(originalMarginResult);
        final Map<String, List<Order>> originalOrders = accountMapper
                .getOrderMapper()
                .getSecurityOrdersByUnderlying();

        // The positions are only read here; createAccount copies them for each trial, so one trial
        // cannot leak filled orders into the next.
        final List<Position> originalPositions = Collections.unmodifiableList(tdaAccount.getPositions());
        final Account withoutOrders = accountMapper
                .createSecuritiesAccount(
                        Collections.emptyList(),
                        originalPositions);
        // This is the baseline for the risk test: an order is risky if filling it leaves option BP
        // below this value.
        final MarginResult resultWithoutOrders = getBalanceMarginResult(withoutOrders, pnrType, calculationTime);
        final double obpWithoutOrders = MLMappingHelper.getOptionBP(resultWithoutOrders);

        final Set<Order> ordersForTransformation = new HashSet<>();
        final List<Order> resultingWorkingOrders = new ArrayList<>();

        for (final List<Order> ordersPerUnderlying : originalOrders.values()) {
            // With zero or one order there is nothing to choose between, so the order stays
            // working without a trial.
            if (ordersPerUnderlying.size() < 2) {
                resultingWorkingOrders.addAll(ordersPerUnderlying);
                continue;
            }

            // The best value starts at the option BP with all orders working, so a risky order is
            // picked only if filling it beats that. For example, with 10000 without orders and
            // 8000 originally, trials of 9000 and then 9500 pick the second order and send the
            // first back to working.
            double bestWorstCaseObpPerUnderlying = originalOBP;
            // interim, will contain best pick order as position
            Order orderAsPositionPerUnderlying = null;
            // interim working orders, some orders might be added to ordersForTransformation in the next step
            final List<Order> workingOrdersPerUnderlying = new ArrayList<>();

            // Orders are held in a HashSet, so equal orders collapse into one. Each trial account
            // holds only this underlying's orders; orders of other underlyings are left out of the
            // trials.
            final Set<Order> workingOrders = new HashSet<>(ordersPerUnderlying);
            for (int i = 0; i < ordersPerUnderlying.size(); i++) {
                final Order orderAsPosition = ordersPerUnderlying.get(i);
                // create accounts without current order, tested order will be added below
                workingOrders.remove(orderAsPosition);
                final Account account = createAccount(
                        accountMapper,
                        Collections.singletonList(orderAsPosition),
                        originalPositions,
                        workingOrders);

                final MarginResult result = getBalanceMarginResult(account, pnrType, calculationTime);
                final double obp = MLMappingHelper.getOptionBP(result);

                /*
                    An order is risky if applying it as a position lowers OBP below the OBP without orders.
                    Among risky orders of one underlying, the one with the highest resulting OBP is chosen
                    as position.
                */
                final boolean riskyOrder = obpWithoutOrders > obp;
                // The comparison is strict, so on a tie the earlier candidate is kept.
                if (riskyOrder && obp > bestWorstCaseObpPerUnderlying) {
                    bestWorstCaseObpPerUnderlying = obp;
                    // unset previous best candidate to default working order
                    if (orderAsPositionPerUnderlying != null) {
                        // A candidate that is replaced goes back to working, so it is not dropped.
                        workingOrdersPerUnderlying.add(orderAsPositionPerUnderlying);
                    }

                    orderAsPositionPerUnderlying = orderAsPosition;
                } else {
                    workingOrdersPerUnderlying.add(orderAsPosition);
                }

                // add this order to the working orders set, for the next calculation
                workingOrders.add(orderAsPosition);
            }

            // A chosen candidate is applied as a position; either way the underlying's working
            // orders stay working in the final account.
            if (orderAsPositionPerUnderlying != null) {
                ordersForTransformation.add(orderAsPositionPerUnderlying);
            }
            resultingWorkingOrders.addAll(workingOrdersPerUnderlying);
        }

        log.info("The following orders were applied as positions: " +
                ordersForTransformation.stream().map(Order::getId).collect(Collectors.toList()));
        log.info("Working orders count: " + resultingWorkingOrders.size());

        // final calculation, orders from ordersForTransformation are applied as positions, other
        // orders are working
        final Account account = createAccount(
                accountMapper,
                ordersForTransformation,
                originalPositions,
                resultingWorkingOrders);

        // The final account puts at most one order per underlying as a position and keeps the rest
        // working.
        return getBalanceMarginResult(account, pnrType, calculationTime);
    }

    /*
        Creates an account in which the given orders are treated as filled: they are added to copies of
        the positions and their cost is applied to the sub-account cash.
    */
    private static Account createAccount(
            MLAccountMapper accountMapper,
            Collection<Order> ordersAsPositions,
            List<Position> positions,
            Collection<Order> workingOrders) {
        // Positions are copied first, because addOrderAsPosition changes both the list and the
        // positions in it.
        final List<Position> positionsCopy = MLPositionMapper.copyPositions(positions);
        ordersAsPositions.forEach(order -> addOrderAsPosition(order, positionsCopy));
        final Account account = accountMapper.createSecuritiesAccount(workingOrders, positionsCopy);
        // Cash is adjusted after the account exists, since the sub-accounts come from the mapper.
        ordersAsPositions.forEach(order -> adjustAccountCash(order, account));

        return account;
    }

    private static void adjustAccountCash(Order order, Account account) {
        final SubAccount subAccount = account.getSubAccountByType(order.getSubAccountType());

        // Fees are always subtracted. A single buy part with a transaction amount of 5000 and fees
        // of 10 gives -5010; the same sell gives 4990.
        final double orderCost = getCostOfTrade(order) - order.getCommissionFeesAmount();
        subAccount.setSettledCashAmount(subAccount.getSettledCashAmount() + orderCost);
        subAccount.setTotalCashAmount(subAccount.getTotalCashAmount() + orderCost);
    }

    private static double getCostOfTrade(Order order) {
        // For a single part the sign comes from the buy/sell instruction. For several parts the
        // order's net amount is used with its own sign.
        if (order.getOrderParts().size() == 1) {
            return -calculateOrderPartCost(order.getOrderParts().get(0));
        }

        return order.getNetOrderAmount();
    }

    private static double calculateOrderPartCost(OrderPart orderPart) {
        return orderPart.getTransactionAmount() * getQuantityMultiplier(orderPart);
    }

    private static void addOrderAsPosition(Order order, List<Position> positions) {
        for (OrderPart orderPart : order.getOrderParts()) {
            Security security = orderPart.getSecurity();
            // Positions are matched by Security equality, and the first match wins.
            Position position = positions.stream()
                    .filter(p -> p.getSecurity().equals(security))
                    .findFirst()
                    .orElse(null);

            double orderSecurityQuantity = orderPart.getSecurityQuantity();
            // A new position takes its side from the instruction. Only a long one counts as bought
            // today.
            if (position == null) {
                position = new Position(security);
                position.setSecurityQuantity(orderSecurityQuantity);
                position.setTransactionPrice(orderPart.getTransactionPrice());
                position.setLongShortIndicator(getLongShortIndicator(orderPart));
                position.setSubAccount(getSubAccountType(position));
                if (position.getLongShortIndicator() == Position.LongShort.Long) {
                    position.setCurrentDayPurchasedQuantity(orderSecurityQuantity);
                }

                positions.add(position);
                continue;
            }

            // Quantities are signed, long positive and short negative. For example, short 100 plus
            // a buy of 150 gives long 50.
            double positionQuantity = getQuantityMultiplier(position) * position.getSecurityQuantity();
            double orderQuantity = getQuantityMultiplier(orderPart) * orderPart.getSecurityQuantity();
            double resultingPositionQuantity = positionQuantity + orderQuantity;

            position.setSecurityQuantity(Math.abs(resultingPositionQuantity));
            position.setLongShortIndicator(resultingPositionQuantity < 0.0 ?
                    Position.LongShort.Short : Position.LongShort.Long);
            // The side may have flipped, so the sub-account is recomputed.
            position.setSubAccount(getSubAccountType(position));
            // Only buys add to the quantity bought today.
            if (TosMath.isPositive(orderQuantity)) {
                position.setCurrentDayPurchasedQuantity(position.getCurrentDayPurchasedQuantity() + orderQuantity);
            }
        }
    }

    private static int getQuantityMultiplier(Position position) {
        return position.getLongShortIndicator() == Position.LongShort.Long ? 1 : -1;
    }

    private static int getQuantityMultiplier(OrderPart orderPart) {
        return orderPart.getInstruction() == OrderPart.BuySellIndicator.Buy ? 1 : -1;
    }

    private static Position.LongShort getLongShortIndicator(OrderPart orderPart) {
        return orderPart.getInstruction() == OrderPart.BuySellIndicator.Buy ?
                Position.LongShort.Long : Position.LongShort.Short;
    }

    /**
     * The short check comes first, so a short money market fund goes to Short. Short options fall
     * through to Margin.
     */
    private static SubAccount.SubAccountType getSubAccountType(Position position) {
        final Security security = position.getSecurity();
        if (!security.isOption() && position.getLongShortIndicator() == Position.LongShort.Short) {
            return SubAccount.SubAccountType.Short;
        }

        if (security.isMoneyMarketFund()) {
            return SubAccount.SubAccountType.Cash;
        }

        return SubAccount.SubAccountType.Margin;
    }

}
