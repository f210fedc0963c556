/*
 * Builds margin-service Account objects, one per trading type (securities, forex or futures), from
 * an account summary, its positions and its orders. The constructors set up a pricing proxy, a
 * close-price provider, and a security mapper that the position and order mappers are built on.
 * Before orders are handed to the order mapper, transaction orders whose legs have an undefined
 * position effect are resolved against the positions' current balances. createAccount then fills
 * common attributes, a trading-type-specific balance and sub-account layout, the open orders and
 * the filtered positions. Static helpers convert option levels and funds types back into the
 * summary's enums.
 */
package com.fenvetro.tos.tda.margin.mapping;

import com.ameritrade.jasom.margins.service.domain.Account;
import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.SubAccount;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.OptionApprovalLevel;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.math.ClosePriceProvider;
import com.fenvetro.tos.math.InstrumentMapper;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.MoneyMarketBalanceCalculator;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.tos.tda.margin.mapping.price.NgOmsClosePriceProvider;
import com.fenvetro.tos.tda.margin.mapping.price.TosClosePriceProvider;
import com.fenvetro.tos.util.TimeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class MLAccountMapper {

    private static final Predicate<Position> FOREX_POSITION_FILTER = p -> p.getUnderlyingInstrument().isForex();
    private static final Predicate<Position> FUTURES_POSITION_FILTER = p -> p.getUnderlyingInstrument().isFuture();
    /**
     * Securities positions are those whose underlying is neither forex nor a future, so
     * createAccount's three filters never both match a forex and a non-forex position.
     */
    private static final Predicate<Position> SECURITIES_POSITION_FILTER = FOREX_POSITION_FILTER.negate()
        .and(FUTURES_POSITION_FILTER.negate());

    private final AccountSummary tosAccount;
    private final Collection<Position> positions;
    private final CurrencyConverter currencyConverter;
    private final MLSecurityMapper securityMapper;
    private final MLPositionMapper positionMapper;
    private final MLOrderMapper orderMapper;
    private final InstrumentPricing pricing;

    /**
     * Copies field references, so the copy shares the same mappers, positions collection and
     * pricing proxy as the source rather than building new ones.
     */
    protected MLAccountMapper(MLAccountMapper other) {
        this.currencyConverter = other.currencyConverter;
        this.tosAccount = other.tosAccount;
        this.positions = other.positions;
        this.pricing = other.pricing;
        this.securityMapper = other.securityMapper;
        this.positionMapper = other.positionMapper;
        this.orderMapper = other.orderMapper;
    }

    /**
     * Uses the given mappers as they are; unlike the full constructor, it feeds no orders to the
     * order mapper, and pricing is proxied without a default for null.
     */
    public MLAccountMapper(
        CurrencyConverter currencyConverter,
        TosMarginingContext marginingContext,
        AccountSummary tosAccount,
        Collection<Position> positions,
        InstrumentPricing pricing,
        MLSecurityMapper securityMapper,
        MLPositionMapper positionMapper,
        MLOrderMapper orderMapper)
    {
        this.currencyConverter = currencyConverter;
        this.tosAccount = tosAccount;
        this.positions = positions;
        this.pricing = InstrumentMapper.proxyInstrumentPricing(marginingContext, pricing);
        this.securityMapper = securityMapper;
        this.positionMapper = positionMapper;
        this.orderMapper = orderMapper;
    }

    public MLAccountMapper(
        CurrencyConverter currencyConverter,
        TosMarginingContext context,
        com.fenvetro.tos.data.Account account,
        InstrumentPricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator,
        TimeProvider timeProvider) {
        // Uses the account's marginable orders and no transaction orders, so no undefined position
        // effects need resolving.
        this(currencyConverter, context, account.getSummary(), account.getTotalAllPositions(),
            account.getOrderBook().getAllMarginableOrders(), Collections.emptyList(),
            pricing, coercedStrikeCalculator, timeProvider);
    }

    public MLAccountMapper(
        CurrencyConverter currencyConverter,
        TosMarginingContext context,
        AccountSummary tosAccount,
        Collection<Position> positions,
        Collection<OrderData> orders,
        Collection<OrderData> transactionOrders,
        InstrumentPricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator,
        TimeProvider timeProvider)
    {
        // Thrown explicitly because the summary is read right away to pick the close-price
        // provider and to build all three mappers.
        if (tosAccount == null) throw new NullPointerException("tosAccount");
        this.tosAccount = tosAccount;
        this.currencyConverter = currencyConverter;
        // Later steps use this field rather than the parameter, so a null positions argument
        // becomes an empty collection everywhere downstream.
        this.positions = positions == null ? Collections.emptyList() : positions;
        this.pricing = InstrumentMapper.proxyInstrumentPricing(context, pricing == null ? InstrumentPricing.DEFAULT : pricing);
        ClosePriceProvider closePriceProvider = tosAccount.isNgOmsAccount() ? new NgOmsClosePriceProvider(this.positions) : new TosClosePriceProvider();
        // The security mapper must exist first because both the position mapper and the order
        // mapper take it as a dependency.
        this.securityMapper = new MLSecurityMapper(context, tosAccount, this.pricing, coercedStrikeCalculator, currencyConverter, closePriceProvider, timeProvider);
        this.positionMapper = new MLPositionMapper(securityMapper, tosAccount);
        this.orderMapper = new MLOrderMapper(tosAccount, securityMapper);
        // transactionOrders must be non-null here, since it is streamed directly; pass an empty
        // collection when there are none.
        this.orderMapper.mapOrders(
            orders, translateUnknownPositionEffects(transactionOrders, this.positions), this.positions);
    }

    /**
     * Returns a new list in the same order; orders with no undefined legs are returned as the same
     * instances.
     */
    private static Collection<OrderData> translateUnknownPositionEffects(
        Collection<OrderData> transactionOrders, Collection<Position> positions)
    {
        return transactionOrders.stream()
            .map(order -> translateUnknownPositionEffect(order, positions))
            .collect(Collectors.toList());
    }

    private static OrderData translateUnknownPositionEffect(OrderData order, Collection<Position> positions) {
        // Orders that already state every leg's effect skip the balance lookup entirely.
        if (order.getLegs().stream().noneMatch(leg -> leg.getPositionEffect() == PositionEffect.UNDEFINED)) {
            return order;
        }
        // Sums balances per symbol across all positions, with Double::sum merging duplicate
        // symbols; the map is rebuilt for each order, so one order's legs never affect another
        // order's resolution.
        Map<String, Double> currentBalances = positions.stream()
            .flatMap(position -> position.getAllBalances().stream())
            .collect(Collectors.toMap(
                balance -> balance.getInstrument().getSymbol(),
                Balance::getBalance,
                Double::sum));
        List<OrderLeg> legs = new ArrayList<>();
        for (OrderLeg leg : order.getLegs()) {
            String symbol = leg.getInstrument().getSymbol();
            Double balance = currentBalances.getOrDefault(symbol, 0d);
            // The running balance is updated for every leg, defined or not, before the check
            // below, which uses the old value; a later leg on the same symbol in this order sees
            // the earlier legs' quantities.
            currentBalances.put(symbol, balance + leg.getQuantity());
            if (leg.getPositionEffect() == PositionEffect.UNDEFINED) {
                // Flat or same-sign means the leg adds to the position: balance 0 with any
                // quantity, or balance 100 with +50, opens.
                if (balance == 0 || ((balance < 0) == (leg.getQuantity() < 0))) {
                    legs.add(copyLeg(leg, PositionEffect.OPENING));
                } else {
                    // Closing applies when the leg lands exactly on zero or stays on the same
                    // side: balance 100 with -100 gives 0, and with -60 gives 40, so both close.
                    if (balance + leg.getQuantity() == 0 || ((balance + leg.getQuantity() < 0) == (balance < 0))) {
                        legs.add(copyLeg(leg, PositionEffect.CLOSING));
                    } else {
                        // leg crosses zero: close the existing balance, open the remainder
                        legs.add(copyLeg(leg, PositionEffect.CLOSING, 0 - balance));
                        // With balance 100 and quantity -150, the closing leg gets -100 and this
                        // opening leg -50, so one undefined leg becomes two legs.
                        legs.add(copyLeg(leg, PositionEffect.OPENING, leg.getQuantity() + balance));
                    }
                }
            } else {
                // Legs with a known effect are kept as the same instances, unchanged.
                legs.add(leg);
            }
        }
        // The rebuilt legs are set on a new OrderData created from the original, leaving the input
        // order's leg list as it was.
        OrderData newOrder = new OrderData(order);
        newOrder.setLegs(legs);
        return newOrder;
    }

    private static OrderLeg copyLeg(OrderLeg leg, PositionEffect effect) {
        return copyLeg(leg, effect, leg.getQuantity());
    }

    /**
     * Copies the leg, then overrides only its position effect and quantity.
     */
    private static OrderLeg copyLeg(OrderLeg leg, PositionEffect effect, Double quantity) {
        OrderLeg newLeg = new OrderLeg(leg);
        newLeg.setPositionEffect(effect);
        newLeg.setQuantity(quantity);
        return newLeg;
    }

    public TosMarginingContext getMarginingContext() {
        // The context is read from the security mapper, which received it at construction.
        return securityMapper.marginingContext;
    }

    public InstrumentPricing getPricing() {
        return pricing;
    }

    public Account createAccount(MLTradingType tradingType) {
        return createAccount(tradingType, false);
    }

    /**
     * Common attributes are set first; the forex and futures branches then overwrite the account
     * ID and funds type that step assigned. An IllegalArgumentException is thrown when the summary
     * does not support the requested trading type.
     */
    public Account createAccount(MLTradingType tradingType, boolean isAccountDump) {
        if (!tradingType.isValidAccount(tosAccount)) {
            throw new IllegalArgumentException(tosAccount.getAccountCode() + "does not support MLTradingType " + tradingType);
        }

        Account result = new Account();

        setAccountCommonAttributes(result);

        Predicate<Position> positionFilter;

        switch (tradingType) {
            case SECURITIES:
                // The balance is set before sub-accounts; for non-margin funds types it reads the
                // funds type already set by setAccountCommonAttributes.
                setSecuritiesAndForexAccountBalance(result);
                setSecuritiesSubAccount(result);
                positionFilter = SECURITIES_POSITION_FILTER;
                break;

            case FOREX:
                setAccountForexAttributes(result);
                setForexOrFuturesAccountBalance(result);
                double forexCash = normalize(tosAccount.getForexAccountData().getCash());
                // Forex cash is used as both total and settled cash of the margin sub-account.
                setForexOrFuturesSubAccount(result, forexCash, forexCash);
                positionFilter = FOREX_POSITION_FILTER;
                break;

            case FUTURES:
                setAccountFuturesAttributes(result);
                setForexOrFuturesAccountBalance(result);
                // settled cash is always sent as 0 for futures accounts
                double futuresCash = normalize(tosAccount.getFuturesSubaccountBalance());
                if (isAccountDump) {
                    // For an account dump the equity net liquidation value is added: a futures
                    // balance of 1000 and net liq of 5000 give 6000 total cash, with settled cash
                    // still 0.
                    futuresCash += normalize(tosAccount.getEquityNetLiq());
                }
                setForexOrFuturesSubAccount(result, futuresCash, 0);
                positionFilter = FUTURES_POSITION_FILTER;
                break;

            default:
                throw new IllegalArgumentException("Unsupported trading type: " + tradingType);
        }

        // Positions are added after the sub-accounts exist, because each position is routed by
        // looking up its sub-account type.
        setOrders(result, orderMapper.getOpenOrders(tradingType));
        setPositions(result, positionFilter);
        return result;
    }

    /**
     * True only when custom Reg T margining is on, the option buying power from the result is
     * negative, and at least one underlying has two or more security orders.
     */
    public boolean isCustomMarginResultRequired(MarginResult marginResult) {
        if (!tosAccount.isCustomRegTMargining()) return false;
        if (MLMappingHelper.getOptionBP(marginResult) >= 0) return false;
        return orderMapper.getSecurityOrdersByUnderlying().values().stream()
                .anyMatch(orderList -> orderList.size() >= 2);
    }

    /**
     * Builds the securities layout from already-mapped orders and positions, without checking the
     * trading type or using the position filter; each position goes to the sub-account matching
     * its type.
     */
    public Account createSecuritiesAccount(Collection<com.ameritrade.jasom.margins.service.domain.Order> orders,
        List<com.ameritrade.jasom.margins.service.domain.Position> positions)
    {
        Account result = new Account();

        setAccountCommonAttributes(result);

        setSecuritiesAndForexAccountBalance(result);
        setSecuritiesSubAccount(result);
        positions.forEach(position -> {
            SubAccount subAccount = result.getSubAccountByType(position.getSubAccountType());
            subAccount.addPosition(position);
        });

        setOrders(result, orders);
        return result;
    }

    public AccountSummary getTosSummary() {
        return tosAccount;
    }

    public MLSecurityMapper getSecurityMapper() {
        return securityMapper;
    }

    public MLOrderMapper getOrderMapper() {
        return orderMapper;
    }

    private static void setOrders(Account tdaAccount, Collection<com.ameritrade.jasom.margins.service.domain.Order> orders) {
        // Orders are added in the collection's iteration order.
        orders.forEach(tdaAccount::addOrder);
    }

    private static double normalize(double value) {
        // Only NaN is replaced by 0; infinities and all other values pass through unchanged.
        return Double.isNaN(value) ? 0 : value;
    }

    /**
     * A single balance can yield several positions, and each lands in the sub-account named by its
     * own type, which must be one of Margin, Short or Cash created earlier.
     */
    private void setPositions(Account result, Predicate<Position> positionFilter) {
        for (Position pos : positions) {
            if (!positionFilter.test(pos)) continue;
            for (Balance bal : pos.getAllBalances()) {
                for (com.ameritrade.jasom.margins.service.domain.Position position : positionMapper.createPositions(bal)) {
                    SubAccount subAccount = result.getSubAccountByType(position.getSubAccountType());
                    subAccount.addPosition(position);
                }
            }
        }
    }

    /**
     * Creates Margin, Short and Cash sub-accounts, each with total and settled cash from the
     * summary's matching fields.
     */
    private void setSecuritiesSubAccount(Account result) {
        SubAccount marginSub = new SubAccount(SubAccount.SubAccountType.Margin);
        result.getSubAccounts().add(marginSub);
        marginSub.setTotalCashAmount(normalize(tosAccount.getMarginSubaccountBalance()));
        marginSub.setSettledCashAmount(normalize(tosAccount.getMarginSettledCashAmount()));

        SubAccount shortSub = new SubAccount(SubAccount.SubAccountType.Short);
        result.getSubAccounts().add(shortSub);
        shortSub.setTotalCashAmount(normalize(tosAccount.getShortSubaccountBalance()));
        shortSub.setSettledCashAmount(normalize(tosAccount.getShortSettledCashAmount()));

        SubAccount cashSub = new SubAccount(SubAccount.SubAccountType.Cash);
        result.getSubAccounts().add(cashSub);
        cashSub.setTotalCashAmount(normalize(tosAccount.getCashSubaccountBalance()));
        cashSub.setSettledCashAmount(normalize(tosAccount.getCashSettledCashAmount()));
    }

    /**
     * Only the Margin sub-account gets cash; Short and Cash are still created so positions of
     * those types have somewhere to go.
     */
    private void setForexOrFuturesSubAccount(Account result, double totalCash, double settledCash) {
        SubAccount marginSub = new SubAccount(SubAccount.SubAccountType.Margin);
        result.getSubAccounts().add(marginSub);
        marginSub.setTotalCashAmount(normalize(totalCash));
        marginSub.setSettledCashAmount(normalize(settledCash));

        SubAccount shortSub = new SubAccount(SubAccount.SubAccountType.Short);
        result.getSubAccounts().add(shortSub);

        SubAccount cashSub = new SubAccount(SubAccount.SubAccountType.Cash);
        result.getSubAccounts().add(cashSub);
    }

    /**
     * Sets an AccountBalance with no amounts filled in.
     */
    private static void setForexOrFuturesAccountBalance(Account tdaAccount) {
        AccountBalance accountBalance = new AccountBalance(tdaAccount);
        tdaAccount.setAccountBalance(accountBalance);
    }

    private void setSecuritiesAndForexAccountBalance(Account tdaAccount) {
        AccountBalance accountBalance = new AccountBalance(tdaAccount);
        tdaAccount.setAccountBalance(accountBalance);

        // For non-margin funds types, cash available for trading and withdrawal are set from the
        // summary; for accounts where isNgOmsAccount is true, the MoneyMarketBalanceCalculator
        // amount plus initial accrued interest is added to both.
        if (!tdaAccount.isMarginAccount()) {
            accountBalance.setCashAvailableTradingWithMMF(normalize(tosAccount.getCashAvailableForTrading()));
            accountBalance.setCashAvailableWithdrawalWithMMF(normalize(tosAccount.getCashAvailableForWithdrawal()));
            if (tosAccount.isNgOmsAccount()) {
                double moneyMarketFundAmount =
                    normalize(MoneyMarketBalanceCalculator.calculate(tosAccount, currencyConverter, positions));
                double initialAccruedInterest = normalize(tosAccount.getTdaAccountData().getInitialAccruedInterest());
                moneyMarketFundAmount = moneyMarketFundAmount + initialAccruedInterest;
                accountBalance.addCashAvailableTradingWithMMF(moneyMarketFundAmount);
                accountBalance.addCashAvailableWithdrawalWithMMF(moneyMarketFundAmount);
            }
        }

        if (tdaAccount.isDayTradeAccount()) {
            // Start-of-day day-trading buying power comes from the account data when
            // isNgOmsAccount is true, else from initial values when present, else it falls back to
            // the current remaining value.
            accountBalance.setDayTradingBuyingPowerAmount(normalize(tosAccount.getDTBPRemaining()));
            if (tosAccount.isNgOmsAccount()) {
                TDAAccountData tdaData = tosAccount.getTdaAccountData();
                accountBalance.setStartOfDayDayTradingBuyingPower(normalize(tdaData.getInitialDtbp()));
            } else if (tosAccount.getInitialValues() != null) {
                accountBalance.setStartOfDayDayTradingBuyingPower(normalize(tosAccount.getInitialValues().getDTBP()));
            } else {
                accountBalance.setStartOfDayDayTradingBuyingPower(normalize(tosAccount.getDTBPRemaining()));
            }
        }

        accountBalance.setCashReceipts(normalize(tosAccount.getCashReceipts()));
        accountBalance.setCashHold(normalize(tosAccount.getCashHold()));
        accountBalance.setSmaAmount(normalize(tosAccount.getSMAValue()));
        accountBalance.setBuyingPowerAdjustment(tosAccount.getBPAdjustment());
    }

    /**
     * Identifies the account by its forex account number and forces margin approval and the
     * long-option and non-marginable flags on.
     */
    private void setAccountForexAttributes(Account tdaAccount) {
        tdaAccount.setAccountID(tosAccount.getForexAccount());
        tdaAccount.setAccountNumber(tosAccount.getForexAccount());
        tdaAccount.setTradingFundsType(Account.TradingFundsType.Forex);
        tdaAccount.setMarginApproval(true);
        tdaAccount.setIncludeLongOption(true);
        tdaAccount.setIncludeNonMarginable(true);
    }

    /**
     * Same as the forex setup, but with the futures account number and funds type.
     */
    private void setAccountFuturesAttributes(Account tdaAccount) {
        tdaAccount.setAccountID(tosAccount.getFuturesAccount());
        tdaAccount.setAccountNumber(tosAccount.getFuturesAccount());
        tdaAccount.setTradingFundsType(Account.TradingFundsType.Futures);
        tdaAccount.setMarginApproval(true);
        tdaAccount.setIncludeLongOption(true);
        tdaAccount.setIncludeNonMarginable(true);
    }

    /**
     * Margin approval is always set true, account type empty and office code 0; day-trading
     * attributes depend on the funds type set just above, so that line must come first.
     */
    private void setAccountCommonAttributes(Account result) {
        result.setOptionLevelApproval(getOptionApprovalLevel());
        result.setTradingFundsType(getTradingFundsType(tosAccount));
        result.setAccountID(getAccountId(tosAccount));
        result.setAccountType("");
        result.setMarginApproval(true);
        result.setOfficeCode(0);

        if (result.isDayTradeAccount()) {
            setDayTradingAttributes(result);
        }
    }

    /**
     * Any level not matched, including null, maps to Full.
     */
    private Account.OptionLevel getOptionApprovalLevel() {
        com.fenvetro.tos.data.OptionApprovalLevel level = tosAccount.getOptionLevel();
        if (level == com.fenvetro.tos.data.OptionApprovalLevel.NONE)
            return Account.OptionLevel.None;
        else if (level == com.fenvetro.tos.data.OptionApprovalLevel.LONG)
            return Account.OptionLevel.Long;
        else if (level == OptionApprovalLevel.SPREADS)
            return Account.OptionLevel.Spreads;
        else if (level == OptionApprovalLevel.COVERED_CALLS)
            return Account.OptionLevel.CoveredCalls;
        return Account.OptionLevel.Full;
    }

    /**
     * Reverse of the private mapping; any unmatched level, including null, maps to FULL.
     */
    public static OptionApprovalLevel getOptionApprovalLevel(Account.OptionLevel optionLevel) {
        if (optionLevel == Account.OptionLevel.None)
            return OptionApprovalLevel.NONE;
        else if (optionLevel == Account.OptionLevel.Long)
            return OptionApprovalLevel.LONG;
        else if (optionLevel == Account.OptionLevel.Spreads)
            return OptionApprovalLevel.SPREADS;
        else if (optionLevel == Account.OptionLevel.CoveredCalls)
            return OptionApprovalLevel.COVERED_CALLS;
        return OptionApprovalLevel.FULL;
    }

    private void setDayTradingAttributes(Account result) {
        // The day-trading factor is cast to int, so any fractional part is dropped.
        result.setDayTradeFactor((int) (tosAccount.getDayTradingFactor()));
        result.setIncludeLongOption(true);
        result.setIncludeNonMarginable(true);
    }

    /**
     * IRADayTrade and TwoXEquity are returned only when isNgOmsAccount is true and the account
     * data sets the matching flag; any kind not listed maps to Margin.
     */
    private static Account.TradingFundsType getTradingFundsType(AccountSummary tosAccount) {
        if (tosAccount.getKind() == AccountKind.RB_MARGIN) {
            return Account.TradingFundsType.PortfolioMargining;
        } else if (tosAccount.getKind() == AccountKind.DAY_TRADE) {
            if (tosAccount.isNgOmsAccount() && tosAccount.getTdaAccountData().isIra()) {
                return Account.TradingFundsType.IRADayTrade;
            }
            return Account.TradingFundsType.DayTrade;
        } else if (tosAccount.getKind() == AccountKind.IRA_MGN) {
            return Account.TradingFundsType.IRAMargin;
        } else if (tosAccount.getKind() == AccountKind.CASH) {
            if (tosAccount.isNgOmsAccount() && tosAccount.getTdaAccountData().isTwoXEquity()) {
                return Account.TradingFundsType.TwoXEquity;
            }
            return Account.TradingFundsType.Cash;
        } else {
            return Account.TradingFundsType.Margin;
        }
    }

    /**
     * Cash expands to every cash-based kind; every funds type not listed, including IRAMargin,
     * Forex and Futures, yields a single MARGIN.
     */
    public static List<AccountKind> getAccountKind(Account.TradingFundsType tradingFundsType) {
        List<AccountKind> kinds = new ArrayList<>();
        if (tradingFundsType == Account.TradingFundsType.PortfolioMargining) {
            kinds.add(AccountKind.RB_MARGIN);
        } else if (tradingFundsType == Account.TradingFundsType.DayTrade) {
            kinds.add(AccountKind.DAY_TRADE);
        } else if (tradingFundsType == Account.TradingFundsType.Cash) {
            kinds.addAll(AccountKind.getCashBasedKinds());
        } else {
            kinds.add(AccountKind.MARGIN);
         }
        return kinds;
    }

    /**
     * Returns null for Forex and Futures, so callers must handle null; unlisted types such as
     * IRADayTrade and TwoXEquity map to MARGIN.
     */
    public static AccountKind getAccountkind(Account.TradingFundsType tradingFundsType) {
        if (tradingFundsType == Account.TradingFundsType.Forex || tradingFundsType == Account.TradingFundsType.Futures) {
            return null;
        } else if (tradingFundsType == Account.TradingFundsType.PortfolioMargining) {
            return AccountKind.RB_MARGIN;
        } else if (tradingFundsType == Account.TradingFundsType.DayTrade) {
            return AccountKind.DAY_TRADE;
        } else if (tradingFundsType == Account.TradingFundsType.Cash) {
            return AccountKind.CASH;
        } else if (tradingFundsType == Account.TradingFundsType.IRAMargin) {
            return AccountKind.IRA_MGN;
        } else {
            return AccountKind.MARGIN;
         }
    }

    /**
     * The account code from the summary serves as the account ID.
     */
    private static String getAccountId(AccountSummary tosAccount) {
        return tosAccount.getAccountCode();
    }
}
