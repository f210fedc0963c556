/*
 * Part of the trading server stand-in (stubs/server): one account's state.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Billing;
import com.fenvetro.tos.data.CashBalance;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.TosFees;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.cfg.TimingConfiguration;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.forex.ForexCashBalance;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.ExecutionStatus;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.multicurrency.ConvertibleParam;
import com.fenvetro.tos.multicurrency.ForexCurrencyConverter;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.tda.InstrumentUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;
import java.util.function.ToDoubleFunction;

/**
 * An account of the data file as it stands while the server runs: its cash, what it holds (with the
 * trades that made each holding), its orders and their fills, and the transfers of its history.
 * Every change raises the account's version, and what changed carries that version, so that
 * {@link #snapshot()} makes an {@link Account} from which {@code AccountDiff.createDiff} can tell a
 * client what changed since the version it holds.
 * <p>
 * The data file's positions were bought the day before the server started, out of the cash that
 * was funded a month before; so the history holds a funding and one trade for each position.
 */
public class AccountBook {
    static final long DAY = 24 * 60 * 60 * 1000L;
    /** How long before the start the account was funded. */
    static final int FUNDED_DAYS_AGO = 30;

    private final StandInData.Account data;
    private final Billing billing;
    private final AccountKey key;
    private final LongSupplier ids;
    /** The market's last price of a symbol. */
    private final ToDoubleFunction<String> prices;
    private int dayId;
    private int version = 1;
    /**
     * The version from which a client must take the whole account again (an adjustment of a paper
     * account changes what a diff does not carry: its cash, its kind, positions it drops).
     */
    private int historicVersion = 1;
    /** The account's margin type; a paper account's user may change it. */
    private AccountKind kind = AccountKind.MARGIN;
    private double cash;
    /** Whether Auto Position Effect is on, as the user sets it. */
    private boolean autoPositionEffect;
    /** The cash and the positions' value when the day began. */
    private final double netLiqAtDayStart;
    private final Map<Integer, Holding> holdings = new LinkedHashMap<>();
    private final Map<Long, OrderData> orders = new LinkedHashMap<>();
    /** The order strategies (covered-call rolling strategies) placed in the account. */
    private final Map<Long, OrderStrategy> strategies = new LinkedHashMap<>();
    private final List<ExecutionData> executions = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    /**
     * The ids of the cash transfers of the futures account: what the trades of futures settled and
     * the fees charged on them.
     */
    private final Set<Long> futuresCash = new HashSet<>();
    /**
     * The ids of the cash transfers of the trades of currency pairs, each with whether the trade
     * closed (part of) what the account held of its pair.
     */
    private final Map<Long, Boolean> forexTrades = new HashMap<>();
    /** The profit or loss each execution of a currency pair realized, in the currency the pair is quoted in. */
    private final Map<Long, Double> forexRealized = new HashMap<>();

    /**
     * @param instruments the instruments of the data file's symbols
     * @param ids         the server's ids of orders, executions and transfers
     * @param prices      the market's last price of a symbol
     */
    public AccountBook(StandInData.Account data, StandInData.Billing billing, Map<String, Instrument> instruments,
        LongSupplier ids, ToDoubleFunction<String> prices, long start)
    {
        this.data = data;
        this.billing = billing(billing);
        this.key = AccountKey.create(data.id, data.code, data.forexAccount == null ? "" : data.forexAccount,
            data.futuresAccount == null ? "" : data.futuresAccount);
        this.ids = ids;
        this.prices = prices;
        this.dayId = InstrumentUtil.convertTimeToDayId(start);
        double funded = data.cash;
        for (StandInData.Position p : data.positions)
            funded += p.quantity * p.price * instruments.get(p.symbol).getDV();
        long fundedAt = start - FUNDED_DAYS_AGO * DAY;
        cash = funded;
        transfers.add(transfer(fundedAt, Instrument.USD, funded, 0, TransferType.FUNDING, "Initial funding", 0, 0));
        for (StandInData.Position p : data.positions)
            trade(start - DAY, instruments.get(p.symbol), p.quantity, p.price, 0, 0, 0);
        netLiqAtDayStart = funded;
        for (Holding h : holdings.values()) {
            h.yesterday = h.quantity;
            h.version = 0;
        }
    }

    public int getId() {
        return data.id;
    }

    public String getCode() {
        return data.code;
    }

    public AccountKey getKey() {
        return key;
    }

    public StandInData.Account getData() {
        return data;
    }

    public synchronized int getVersion() {
        return version;
    }

    public synchronized double getCash() {
        return cash;
    }

    public synchronized AccountKind getKind() {
        return kind;
    }

    /** Whether the account trades paper money, so its user may adjust it. */
    public boolean isPaper() {
        return data.paper;
    }

    public synchronized AccountVersion getAccountVersion() {
        return new AccountVersion(key, version, 1, dayId, dayId, 1);
    }

    /**
     * A change of the account: the version its changes carry.
     */
    synchronized int change() {
        return ++version;
    }

    public synchronized OrderData getOrder(long orderId) {
        return orders.get(orderId);
    }

    public synchronized List<OrderData> getOrders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized OrderStrategy getStrategy(long strategyId) {
        return strategies.get(strategyId);
    }

    public synchronized List<OrderStrategy> getStrategies() {
        return new ArrayList<>(strategies.values());
    }

    /**
     * Puts a strategy (placed or changed) in the book at the version given.
     */
    synchronized void putStrategy(OrderStrategy strategy, int version) {
        strategy.setVersion(version);
        strategies.put(strategy.getStrategyId(), strategy);
    }

    public synchronized List<ExecutionData> getExecutions() {
        return new ArrayList<>(executions);
    }

    public synchronized List<Transfer> getTransfers() {
        return new ArrayList<>(transfers);
    }

    /**
     * Whether the transfer moved cash of the futures account (the profit or loss a trade of a future
     * settled, a fee charged on it), not of the account's own cash.
     */
    public synchronized boolean isFuturesCash(Transfer transfer) {
        return futuresCash.contains(transfer.getTransferId());
    }

    /**
     * Whether the transfer is the cash side of a trade of a currency pair that closed (part of) a
     * holding of the pair: true, one that opened: false; null when it is not of a trade of a pair.
     */
    public synchronized Boolean isForexClose(Transfer transfer) {
        return forexTrades.get(transfer.getTransferId());
    }

    /** The profit or loss the execution of a currency pair realized, in the currency the pair is quoted in. */
    public synchronized double getForexRealized(long executionId) {
        return forexRealized.getOrDefault(executionId, 0.0);
    }

    /**
     * What the account holds of each instrument now: the instrument, its quantity and its average
     * price.
     */
    public synchronized List<Held> getHoldings() {
        List<Held> result = new ArrayList<>();
        for (Holding h : holdings.values())
            result.add(new Held(h.instrument, h.quantity, h.price));
        return result;
    }

    /** A holding as {@link #getHoldings()} tells it. */
    public static final class Held {
        public final Instrument instrument;
        public final double quantity;
        public final double price;

        Held(Instrument instrument, double quantity, double price) {
            this.instrument = instrument;
            this.quantity = quantity;
            this.price = price;
        }
    }

    /** The quantity of the instrument the account holds. */
    public synchronized double getQuantity(Instrument instrument) {
        Holding h = holdings.get(instrument.getInstrumentId());
        return h == null ? 0 : h.quantity;
    }

    /**
     * Turns Auto Position Effect on or off; whether the account changed.
     */
    synchronized boolean setAutoPositionEffect(boolean on) {
        if (autoPositionEffect == on)
            return false;
        autoPositionEffect = on;
        change();
        return true;
    }

    /**
     * Puts an order (placed or changed) in the book at the version given.
     */
    synchronized void putOrder(OrderData order, int version) {
        order.setVersion(version);
        orders.put(order.getOrderId(), order);
    }

    /**
     * Fills the whole order at the prices of its legs (per unit of each leg's instrument): the
     * order is FILLED, an execution of type FILL tells the prices, and each leg's quantity and cost
     * change the holding of its instrument and the cash; each leg is charged its fees (per unit of
     * its quantity, by the name of their {@code TosFees.FeeType}) out of the cash.
     */
    synchronized ExecutionData fill(OrderData order, double[] prices, List<Map<String, Double>> fees, long time,
        int version)
    {
        long executionId = ids.getAsLong();
        ExecutionData execution = new ExecutionData(order, (CoercedStrikeCalculator) null, order.getQuantity());
        execution.setExecutionId(executionId);
        execution.setTime(time);
        List<ExecutionLeg> legs = new ArrayList<>();
        for (int i = 0; i < order.getLegsCount(); i++) {
            Instrument instrument = order.getLeg(i).getInstrument();
            double quantity = order.getExecutionLegQuantity(i, order.getQuantity());
            legs.add(new ExecutionLeg(instrument, prices[i], quantity));
            trade(time, instrument, quantity, prices[i], order.getOrderId(), executionId, version);
            for (Map.Entry<String, Double> fee : fees.get(i).entrySet()) {
                Transfer t = charge(time, TosFees.FeeType.valueOf(fee.getKey()), fee.getValue() * Math.abs(quantity),
                    order.getOrderId(), executionId);
                if (instrument.isFuture())
                    futuresCash.add(t.getTransferId());
            }
        }
        execution.setLegs(legs);
        execution.setStatus(ExecutionStatus.VALID);
        execution.setOrderStatus(OrderStatus.FILLED);
        execution.setOrderWorkingQuantity(0);
        execution.setVersion(version);
        executions.add(execution);
        order.setFilledQuantity(order.getQuantity());
        order.setWorkingQuantity(0);
        order.setStatus(OrderStatus.FILLED);
        order.setCloseTime(time);
        putOrder(order, version);
        return execution;
    }

    /**
     * A fee of a trade's execution out of the cash: a system fee of its type.
     */
    private Transfer charge(long time, TosFees.FeeType type, double amount, long orderId, long executionId) {
        cash -= amount;
        Transfer t = new Transfer.Builder(transfer(time, Instrument.USD, -amount, 0, TransferType.SYSTEM_FEE,
            type.getFeeName(), orderId, executionId)).setFeeType(type).build();
        transfers.add(t);
        return t;
    }

    /**
     * A cash transfer into (positive) or out of the account.
     */
    synchronized Transfer transferCash(double amount, TransferType type, String description, long time, int version) {
        cash += amount;
        Transfer t = transfer(time, Instrument.USD, amount, 0, type, description, 0, 0);
        transfers.add(t);
        return t;
    }

    /**
     * Adjusts a paper account by a transfer its user makes: an amount of a currency changes the
     * cash; an amount of another instrument at its cost changes the holding (the cost comes out of
     * the cash by a transfer of the currency of its own). The client takes the whole account again.
     *
     * @return the transfer as the account keeps it
     */
    synchronized Transfer adjust(Transfer requested, long time, int version) {
        Instrument instrument = requested.getInstrument();
        double amount = requested.getAmount();
        String description = requested.getDescription() == null || requested.getDescription().isEmpty()
            ? "Adjustment" : requested.getDescription();
        TransferType type = requested.getType() == null ? TransferType.FUNDING : requested.getType();
        Transfer t;
        if (instrument.isCurrency()) {
            cash += amount;
            t = transfer(time, instrument, amount, 0, type, description, 0, 0);
        } else {
            double cost = requested.getCost();
            t = transfer(time, instrument, amount, cost, type, description, 0, 0);
            Holding h = holdings.computeIfAbsent(instrument.getInstrumentId(), id -> new Holding(instrument));
            if (amount != 0)
                h.trade(amount, cost / amount / instrument.getDV());
            h.todayCost += cost;
            h.adjustments.add(new BalanceAdjustment.Builder(t).setOpenCostEffect(cost)
                .setTradeDayId(InstrumentUtil.convertTimeToDayId(time)).build());
            h.version = version;
        }
        transfers.add(t);
        historicVersion = version;
        return t;
    }

    /**
     * Resets a paper account: it holds nothing, and its cash is the balance given (a transfer
     * makes up the difference). The caller closes its working orders.
     */
    synchronized void reset(double balance, long time, int version) {
        for (Holding h : holdings.values()) {
            if (h.quantity == 0)
                continue;
            double cost = -h.quantity * h.price * h.instrument.getDV();
            transfers.add(transfer(time, h.instrument, -h.quantity, cost, TransferType.FUNDING, "Account reset", 0, 0));
        }
        holdings.clear();
        double difference = balance - cash;
        cash = balance;
        transfers.add(transfer(time, Instrument.USD, difference, 0, TransferType.FUNDING, "Account reset", 0, 0));
        historicVersion = version;
    }

    /**
     * Changes the account's margin type; the client takes the whole account again.
     */
    synchronized void setKind(AccountKind kind, int version) {
        this.kind = kind;
        historicVersion = version;
    }

    /**
     * A trade of the quantity at the price: the holding and the cash change, and the trade joins the
     * history, with its cash side. Currency pairs and futures are not paid for in cash: their
     * trades move only the profit or loss of what they close into the cash (in dollars).
     */
    private void trade(long time, Instrument instrument, double quantity, double price, long orderId,
        long executionId, int version)
    {
        String description = (quantity > 0 ? "BOT +" : "SOLD ") + number(quantity) + " " + instrument.getSymbol()
            + " @" + number(price);
        trade(time, instrument, quantity, price, TransferType.TRADE, description, orderId, executionId, version);
    }

    /**
     * Moves a quantity of a trade into (positive) or out of the account at the trade's price, as
     * an allocation of the trade among accounts does: the holding and the cash change as by a
     * trade.
     */
    synchronized void allocate(long time, Instrument instrument, double quantity, double price, String description,
        long orderId, long executionId, int version)
    {
        trade(time, instrument, quantity, price, TransferType.JOURNAL, description, orderId, executionId, version);
    }

    private void trade(long time, Instrument instrument, double quantity, double price, TransferType type,
        String description, long orderId, long executionId, int version)
    {
        roll(time, version);
        double cost = quantity * price * instrument.getDV();
        Transfer t = transfer(time, instrument, quantity, cost, type, description, orderId, executionId);
        transfers.add(t);
        Holding h = holdings.computeIfAbsent(instrument.getInstrumentId(), id -> new Holding(instrument));
        boolean closes = h.quantity * quantity < 0;
        double realized = h.trade(quantity, price);
        double cashEffect = instrument.isForex() ? dollars(instrument, realized) : instrument.isFuture() ? realized : -cost;
        cash += cashEffect;
        Transfer settled = transfer(time, Instrument.USD, cashEffect, 0, type, description, orderId, executionId);
        transfers.add(settled);
        if (instrument.isFuture())
            futuresCash.add(settled.getTransferId());
        if (instrument.isForex()) {
            forexTrades.put(settled.getTransferId(), closes);
            forexRealized.merge(executionId, realized, Double::sum);
        }
        if (InstrumentUtil.convertTimeToDayId(time) == dayId)
            h.todayCost += cost;
        h.adjustments.add(new BalanceAdjustment.Builder(t).setOpenCostEffect(cost)
            .setTradeDayId(InstrumentUtil.convertTimeToDayId(time)).build());
        h.version = version;
    }

    /**
     * An amount of the currency the pair is quoted in (after its slash), in dollars at the market's
     * price of the dollar in that currency.
     */
    double dollars(Instrument pair, double amount) {
        String quoted = pair.getSymbol().substring(pair.getSymbol().indexOf('/') + 1);
        return amount == 0 || quoted.equals("USD") ? amount : amount / prices.applyAsDouble("USD/" + quoted);
    }

    /**
     * The first trade of a later server day (the market's day turns while the stand-in runs) makes
     * what the account holds yesterday's, with nothing of it bought today.
     */
    private void roll(long time, int version) {
        int day = InstrumentUtil.convertTimeToDayId(time);
        if (day <= dayId)
            return;
        dayId = day;
        for (Holding h : holdings.values()) {
            h.yesterday = h.quantity;
            h.todayCost = 0;
            h.version = version;
        }
    }

    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private Transfer transfer(long time, Instrument instrument, double amount, double cost, TransferType type,
        String description, long orderId, long executionId)
    {
        return new Transfer.Builder().setTransferId(ids.getAsLong()).setAccountKey(key).setTime(time)
            .setTradeDayId(InstrumentUtil.convertTimeToDayId(time)).setInstrument(instrument).setAmount(amount)
            .setCost(cost).setInstrumentDV(instrument.getDV()).setType(type).setDescription(description)
            .setOrderId(orderId).setTicketId(orderId).setExecutionId(executionId).setVersion(version).build();
    }

    /**
     * The account now: its summary at this version, a position for each underlying it holds, held
     * or has working orders on, and its order book.
     */
    public synchronized Account snapshot() {
        List<OrderBookEntity> entities = new ArrayList<>(orders.values());
        entities.addAll(executions);
        entities.addAll(strategies.values());
        return account(summary(), holdings.values(), entities);
    }

    /**
     * The account as it was at the end of the day: its history up to then replayed; the orders and
     * fills of that day.
     */
    public synchronized Account historic(int day) {
        if (day >= dayId)
            return snapshot();
        Map<Integer, Holding> past = new LinkedHashMap<>();
        double pastCash = 0;
        for (Transfer t : transfers) {
            if (t.getTradeDayId() > day)
                continue;
            if (t.getInstrument().isUsd()) {
                pastCash += t.getAmount();
                continue;
            }
            if (t.getAmount() == 0 || t.getInstrument().isCurrency())
                continue;
            Holding h = past.computeIfAbsent(t.getInstrument().getInstrumentId(), id -> new Holding(t.getInstrument()));
            h.trade(t.getAmount(), t.getCost() / t.getAmount() / t.getInstrument().getDV());
            h.adjustments.add(new BalanceAdjustment.Builder(t).setOpenCostEffect(t.getCost())
                .setTradeDayId(t.getTradeDayId()).build());
            if (t.getTradeDayId() == day)
                h.todayCost += t.getCost();
            else
                h.yesterday = h.quantity;
        }
        List<OrderBookEntity> entities = new ArrayList<>();
        for (OrderData order : orders.values())
            if (InstrumentUtil.convertTimeToDayId(order.getTime()) == day)
                entities.add(order);
        for (ExecutionData execution : executions)
            if (InstrumentUtil.convertTimeToDayId(execution.getTime()) == day)
                entities.add(execution);
        for (OrderStrategy strategy : strategies.values())
            if (InstrumentUtil.convertTimeToDayId(strategy.getTime()) == day)
                entities.add(strategy);
        return account(summary(version, day, pastCash, past.values()), past.values(), entities);
    }

    private static Account account(AccountSummary summary, Collection<Holding> holdings, List<OrderBookEntity> entities) {
        // An instrument of a working order that is not held has an empty balance marked so: by it
        // the order is margined with the position of its underlying.
        Map<Integer, Instrument> working = new HashMap<>();
        for (OrderBookEntity e : entities) {
            if (e instanceof OrderData && ((OrderData) e).isWorkingOrderBookCategory()) {
                for (OrderLeg leg : ((OrderData) e).getLegs())
                    working.put(leg.getInstrument().getInstrumentId(), leg.getInstrument());
            }
        }
        Map<String, Position> positions = new HashMap<>();
        for (Holding h : holdings) {
            working.remove(h.instrument.getInstrumentId());
            Instrument underlying = h.instrument.getUnderlyingInstrument();
            Position position = positions.computeIfAbsent(underlying.getSymbol(), s -> new Position(underlying));
            position.putBalance(h.balance());
            // The account's history is of this year: what the year's trades cost.
            double yearCost = position.getYearValueCost() + h.cost();
            position.setYearValueCost(yearCost).setDetailedYearCost(ConvertibleParam.newInstance(yearCost, yearCost));
        }
        for (Instrument instrument : working.values()) {
            positions.computeIfAbsent(instrument.getUnderlyingSymbol(), s -> new Position(instrument.getUnderlyingInstrument()))
                .putBalance(new Balance.Builder().setInstrument(instrument).setHasWorkingOrders(true).build());
        }
        return new Account(summary, positions,
            OrderBook.createOrderBook(entities, TimingConfiguration.DEFAULT_GLOBAL_CONFIGURATION));
    }

    public synchronized AccountSummary summary() {
        return summary(version, dayId, cash, holdings.values());
    }

    /**
     * The summary of the day with the cash and holdings given. Its cash balance has the cost of the
     * futures held taken out, as the client adds it back to the cash it shows (the futures cash);
     * the futures account's balance is the cash of the futures account up to the day, with that
     * cost taken out the same way, so that the cash the client shows without the futures cash is
     * the account's own; its futures commissions and fees of the year are those charged up to the
     * day. The forex account shares the account's own dollar cash: its dollar balance is that cash,
     * and each currency's balance has the open cost of the pairs held in it taken out of its
     * unrealized amount, as the client adds that cost to the forex account's unrealized P/L. Its
     * forex version is that of the last change of the cash or trade of a pair. The forex account's
     * values (cash, unrealized P/L, buying power) are reckoned from those balances at the market's
     * rates, so that the summary tells the client the forex account holds something before the
     * client reckons them again with the pairs held.
     */
    private AccountSummary summary(int version, int day, double cash, Collection<Holding> held) {
        int forexVersion = 0;
        double futuresBalance = 0;
        for (Holding h : held)
            if (h.instrument.isFuture())
                futuresBalance -= h.quantity * h.price * h.instrument.getDV();
        cash += futuresBalance;
        double futuresFees = 0;
        for (Transfer t : transfers) {
            if (t.getTradeDayId() > day)
                continue;
            if (futuresCash.contains(t.getTransferId()))
                futuresBalance += t.getAmount();
            if (key.hasAssignedForexAccount()
                && (t.getInstrument().isCurrency() && t.getAmount() != 0 || t.getInstrument().isForex()))
                forexVersion = Math.max(forexVersion, t.getVersion());
            if (t.getFeeType() != null
                && TimeDef.SERVER.getById(t.getTradeDayId()).yearNumber() == TimeDef.SERVER.getById(day).yearNumber())
                futuresFees -= t.getAmount();
        }
        ForexAccountData forex = key.hasAssignedForexAccount()
            ? forexAccount(cash - futuresBalance, held) : ForexAccountData.EMPTY_ACCOUNT;
        AccountIdentity identity = new AccountIdentity.Builder().setAccountKey(key)
            .setName(data.title).setStatus(AccountStatus.FUNDED).setVersion(version).setHistoricVersion(historicVersion)
            .setForexVersion(forexVersion)
            .setType(data.paper ? AccountType.DEMO : AccountType.REAL).setKind(kind)
            .setFuturesCommissionsYTD(futuresFees).setFuturesBalance(futuresBalance)
            .setLastDayId(day).setHistoricDayId(day).setPropertiesVersion(1).build();
        AccountSummary summary = new AccountSummary.Builder(identity).setDayId(day)
            .setBilling(billing)
            // TDA account data only to tell Auto Position Effect on: it carries no buying power,
            // and any it carries is the stock buying power the client shows in place of its own
            // (the option buying power it reckons times the stock factor).
            .setTDAAccountData(autoPositionEffect
                ? new TDAAccountData.Builder().setAutoPositionEffect(true).build() : null)
            .setCashBalances(CashBalance.createBalanceList(new CashBalance(Instrument.USD, cash, 0,
                0, ConvertibleParam.newInstance(0, 0), 0, ConvertibleParam.newInstance(0, 0),
                new double[] {netLiqAtDayStart}, new double[] {1})))
            .setForexAccountData(forex)
            .build();
        forex.recalculate(summary, List.of(), InstrumentPricing.DEFAULT, new ForexCurrencyConverter(prices::applyAsDouble));
        return summary;
    }

    /**
     * The forex account's balances: the dollar cash, and for each currency the open cost of the
     * pairs held in it taken out of its unrealized amount.
     */
    private static ForexAccountData forexAccount(double cash, Collection<Holding> held) {
        Map<Currency, Double> forexUnrealized = new LinkedHashMap<>();
        forexUnrealized.put(Currency.FX_USD, 0.0);
        for (Holding h : held)
            if (h.instrument.isForex())
                forexUnrealized.merge(h.instrument.getCurrency(), -h.balance().getOpenCost(), Double::sum);
        List<ForexCashBalance> forexBalances = new ArrayList<>();
        for (Map.Entry<Currency, Double> e : forexUnrealized.entrySet()) {
            String symbol = e.getKey().getSymbol();
            forexBalances.add(new ForexCashBalance(Instrument.buildRoot(InstrumentType.FOREX_CASH,
                Instrument.ID_UNDEFINED, symbol, e.getKey().getDescription(), null, symbol).build(),
                e.getKey() == Currency.FX_USD ? cash : 0, e.getValue(), 0, ConvertibleParam.newInstance(0, 0), 0,
                ConvertibleParam.newInstance(0, 0)));
        }
        return new ForexAccountData(forexBalances);
    }

    /**
     * The commission schedule of the data file as the client reckons commissions with it; none
     * leaves the commissions unknown.
     */
    private static Billing billing(StandInData.Billing data) {
        if (data == null)
            return Billing.UNDEFINED;
        Billing billing = Billing.createById(data.id);
        billing.setName(data.name);
        for (int i = 0; i < Billing.NAMES.length; i++)
            billing.setValue(i, data.values.getOrDefault(Billing.NAMES[i], 0.0));
        return billing;
    }

    /**
     * What the account holds of one instrument, and the trades that made it.
     */
    private static final class Holding {
        final Instrument instrument;
        double quantity;
        /** The average price of what is held. */
        double price;
        double yesterday;
        double todayCost;
        int version;
        final List<BalanceAdjustment> adjustments = new ArrayList<>();

        Holding(Instrument instrument) {
            this.instrument = instrument;
        }

        /**
         * Trades the quantity at the price: what it closes realizes the difference from the average
         * price (the profit or loss it returns), what it opens joins the average.
         */
        double trade(double quantity, double price) {
            double realized = 0;
            double opening = quantity;
            if (this.quantity != 0 && Math.signum(quantity) != Math.signum(this.quantity)) {
                double closed = Math.min(Math.abs(quantity), Math.abs(this.quantity)) * Math.signum(this.quantity);
                realized = closed * (price - this.price) * instrument.getDV();
                this.quantity -= closed;
                opening = quantity + closed;
            }
            if (opening != 0) {
                this.price = (this.price * Math.abs(this.quantity) + price * Math.abs(opening))
                    / (Math.abs(this.quantity) + Math.abs(opening));
                this.quantity += opening;
            }
            return realized;
        }

        double cost() {
            double cost = 0;
            for (BalanceAdjustment a : adjustments)
                cost += a.getCost();
            return cost;
        }

        Balance balance() {
            return new Balance.Builder().setInstrument(instrument).setBalance(quantity).setYesterdayBalance(yesterday)
                .setTodayCost(todayCost).setVersion(version).setAdjustments(new ArrayList<>(adjustments)).build();
        }
    }
}
