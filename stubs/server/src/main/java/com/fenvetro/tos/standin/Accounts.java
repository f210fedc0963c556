/*
 * Part of the trading server stand-in (stubs/server): the accounts and their orders.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.OrderRejectedException;
import com.fenvetro.tos.accounts.AccountConst;
import com.fenvetro.tos.accounts.AdjustDemoAccountInfo;
import com.fenvetro.tos.api.TransferInvalidException;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.util.tda.InstrumentUtil;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.messages.AccountMessage;
import com.fenvetro.tos.messages.AccountMessageBase;
import com.fenvetro.tos.orders.reactivator.ReactivationHelper;
import com.fenvetro.util.LongHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The accounts of the data file and the orders placed in them. A placed order gets a real id (the
 * client's temporary ids are mapped as {@link ReactivationHelper} maps them), the account, the time
 * and a working status; the market fills it: a market order at once, a limit order when the market
 * crosses its price, a stop order when its stop price trades. A cancel closes its target as
 * CANCELED and itself as CANCEL_SUCCESS; a replace closes the order it replaces and works in its
 * place. An order the account's cash cannot carry is refused. After each change of an account an
 * {@link AccountMessage} with its new version goes to the account's topic.
 */
public class Accounts implements Market.TradeListener {
    private static final Logging log = Logging.getLogging(Accounts.class);
    /** Ids of orders, executions and transfers start above the client's own small numbers. */
    private static final long FIRST_ID = 100_000;

    private final Market market;
    private final Messages messages;
    private final AtomicLong ids = new AtomicLong(FIRST_ID);
    private final Map<Integer, AccountBook> books = new LinkedHashMap<>();
    private final PositionsSubgroups subgroups;
    /** Stop limit orders whose stop price traded: they work as limit orders now. */
    private final Set<Long> triggeredStops = ConcurrentHashMap.newKeySet();

    public Accounts(StandInData data, Market market, Messages messages, long start) {
        this.market = market;
        this.messages = messages;
        this.subgroups = new PositionsSubgroups(messages);
        Map<String, Instrument> instruments = new HashMap<>();
        for (String symbol : market.getSymbols())
            instruments.put(symbol, market.getInstrument(symbol));
        for (StandInData.Account account : data.accounts)
            books.put(account.id, new AccountBook(account, data.findBilling(account.billing), instruments,
                ids::incrementAndGet, market::getPrice, start));
        market.addTradeListener(this);
        // A client subscribes to an account's topic after it took the account: it is told the
        // version it may have missed meanwhile.
        messages.onSubscribed(topic -> {
            AccountBook book = books.get(AccountMessageBase.getAccountCoordinate(topic));
            if (book != null)
                changed(book);
        });
    }

    public void close() {
        market.removeTradeListener(this);
    }

    public PositionsSubgroups getSubgroups() {
        return subgroups;
    }

    public Collection<AccountBook> getBooks() {
        return books.values();
    }

    /**
     * The account a key names, by id or else by code; null for none.
     */
    public AccountBook find(AccountKey key) {
        if (key == null)
            return null;
        AccountBook book = books.get(key.getAccountId());
        if (book != null)
            return book;
        for (AccountBook b : books.values())
            if (b.getCode().equals(key.getAccountCode()))
                return b;
        return null;
    }

    /**
     * The account of the key that the user holds.
     *
     * @throws AccountNotFoundException when there is none or the user does not hold it
     */
    public AccountBook find(AccountKey key, StandInData.User user) throws AccountNotFoundException {
        AccountBook book = find(key);
        if (book == null || user == null || !user.accounts.contains(book.getCode()))
            throw new AccountNotFoundException("No account " + key);
        return book;
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    // ==================== placing ====================

    /**
     * Places the orders of the user's accounts and answers them as placed.
     *
     * @throws OrderRejectedException when an order names an unknown instrument or order, or needs
     *                                more cash than its account has
     */
    public List<OrderData> placeOrders(Collection<? extends OrderData> requested, StandInData.User user)
        throws OrderRejectedException, AccountNotFoundException
    {
        return placeOrders(requested, user, null);
    }

    /**
     * Places the orders; each new order gets the note the function makes of it (its id; none
     * when the function is null), as the user's note on the order that the client sent with it.
     */
    public List<OrderData> placeOrders(Collection<? extends OrderData> requested, StandInData.User user,
        java.util.function.ToIntFunction<OrderData> notes) throws OrderRejectedException, AccountNotFoundException
    {
        Map<AccountBook, List<OrderData>> byAccount = new LinkedHashMap<>();
        for (OrderData o : requested) {
            OrderData order = new OrderData(o);
            AccountBook book = find(order.getAccountKey(), user);
            for (OrderLeg leg : order.getLegs())
                leg.setInstrument(resolve(leg));
            // A quantity linked to the position (Flatten's "-100%") is that part of what the
            // account holds of the order's instrument.
            if (order.getQuantityLink() == QuantityLink.POSITION_PERCENT && order.getLegsCount() > 0) {
                double held = book.getQuantity(order.getLeg(0).getInstrument());
                if (held == 0)
                    throw new OrderRejectedException("No position in " + order.getLeg(0).getInstrument().getSymbol());
                double quantity = Math.round(order.getQuantity() * Math.abs(held));
                // The legs say the parts of one unit of the order: a single leg is the whole order.
                if (order.getLegsCount() == 1)
                    order.getLeg(0).setQuantity(quantity);
                order.setQuantity(quantity);
                order.setQuantityLink(QuantityLink.MAN);
            }
            byAccount.computeIfAbsent(book, b -> new ArrayList<>()).add(order);
        }
        for (Map.Entry<AccountBook, List<OrderData>> e : byAccount.entrySet())
            check(e.getKey(), e.getValue());
        List<OrderData> placed = new ArrayList<>();
        LongHashMap<Long> fakedToId = new LongHashMap<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<AccountBook, List<OrderData>> e : byAccount.entrySet()) {
            AccountBook book = e.getKey();
            List<OrderData> orders = e.getValue();
            ReactivationHelper.assignRealIdentifiers(false, orders, 0, book.getKey(), fakedToId, ids::incrementAndGet);
            synchronized (book) {
                int version = book.change();
                for (OrderData order : orders) {
                    order.setTime(now);
                    order.setFilledQuantity(0);
                    order.setWorkingQuantity(order.isCancel() ? 0 : order.getQuantity());
                    if (notes != null && !order.isCancel())
                        order.setUserNoteId(notes.applyAsInt(order));
                    if (order.isCancel())
                        cancel(book, order, now, version);
                    else
                        work(book, order, now, version);
                    placed.add(new OrderData(order));
                }
            }
            log.info("Placed in " + book.getCode() + ": " + orders);
            changed(book);
        }
        return placed;
    }

    /**
     * Ties the user's note to the order of the user's account that it was written on: from the
     * account's next version on, the order names the note. False when the user holds no such order.
     */
    public boolean noteOrder(StandInData.User user, int accountId, long orderId, int noteId) {
        AccountBook book = books.get(accountId);
        if (book == null || !user.accounts.contains(book.getCode()))
            return false;
        synchronized (book) {
            OrderData order = book.getOrder(orderId);
            if (order == null)
                return false;
            OrderData noted = new OrderData(order);
            noted.setUserNoteId(noteId);
            book.putOrder(noted, book.change());
        }
        changed(book);
        return true;
    }

    /**
     * Refuses the orders of an account when a cancel or replace names no working order of it, or
     * when the debits of the new orders and of those working pass its cash.
     */
    private void check(AccountBook book, List<OrderData> orders) throws OrderRejectedException {
        double needed = 0;
        for (OrderData order : orders) {
            if ((order.isCancel() || order.isReplace()) && findWorking(book, order.getRefOrderId()) == null) {
                throw new OrderRejectedException("Order #" + order.getRefOrderId() + " is not working");
            }
            if (!order.isCancel())
                needed += debit(book, order);
        }
        if (needed <= 0)
            return;
        double reserved = 0;
        for (OrderData working : book.getOrders())
            if (isOpen(working) && !isReplaced(working, orders) && !isFlattened(working, orders))
                reserved += Math.max(0, debit(book, working));
        double available = book.getCash() - reserved;
        if (needed > available)
            throw new OrderRejectedException(String.format("Not enough buying power: the order needs $%,.2f, "
                + "the account has $%,.2f available", needed, Math.max(0, available)));
    }

    private static boolean isFlattened(OrderData working, List<OrderData> orders) {
        for (OrderData order : orders)
            if (order.isFlatten() && working.getUnderlyingSymbol().equalsIgnoreCase(order.getUnderlyingSymbol()))
                return true;
        return false;
    }

    private static boolean isReplaced(OrderData working, List<OrderData> orders) {
        for (OrderData order : orders)
            if ((order.isReplace() || order.isCancel()) && (working.getOrderId() == order.getRefOrderId()
                || !order.isCancel() && working.isReplacingOrderId(order.getRefOrderId())))
                return true;
        return false;
    }

    /**
     * The open order a cancel or a replace refers to: the order of that id, or the open order that
     * replaces it (a replace refers to the first order of its chain).
     */
    private static OrderData findWorking(AccountBook book, long refOrderId) {
        OrderData order = book.getOrder(refOrderId);
        if (order != null && isOpen(order))
            return order;
        for (OrderData o : book.getOrders())
            if (isOpen(o) && o.isReplacingOrderId(refOrderId))
                return o;
        return null;
    }

    private static boolean isOpen(OrderData order) {
        return !order.isCancel() && !order.getStatus().isFinal();
    }

    /** The part of the value of futures and currency pairs an account must hold to trade them. */
    static final double MARGIN_RATE = 0.05;

    /**
     * What the order takes out of the cash when it fills (at its limit, or at the market for a
     * market or stop order); nothing for an order that brings cash in. Futures and currency pairs
     * are settled by their marks: an order of them takes the margin of their value (in dollars).
     */
    private double debit(AccountBook book, OrderData order) {
        double[] prices = prices(order);
        if (prices == null || order.getLegsCount() == 0)
            return 0;
        if (order.getLegs().stream().allMatch(l -> l.getInstrument().isFuture() || l.getInstrument().isForex())) {
            double value = 0;
            for (int i = 0; i < order.getLegsCount(); i++) {
                Instrument instrument = order.getLeg(i).getInstrument();
                double legValue = Math.abs(order.getLeg(i).getQuantity()) * prices[i] * instrument.getDV();
                value += instrument.isForex() ? book.dollars(instrument, legValue) : legValue;
            }
            return value * MARGIN_RATE;
        }
        double perUnit = order.isLimit() && !Double.isNaN(order.getPrice()) ? (isDebit(order) ? 1 : -1) * order.getPrice()
            : -cashFlow(order, prices);
        return perUnit * Math.abs(order.getQuantity()) * order.getLeg(0).getInstrument().getDV();
    }

    private Instrument resolve(OrderLeg leg) throws OrderRejectedException {
        Instrument instrument = null;
        if (!leg.isInstrumentDetached())
            instrument = market.getInstrument(leg.getInstrument().getSymbol());
        if (instrument == null)
            for (String symbol : market.getSymbols())
                if (market.getInstrument(symbol).getInstrumentId() == leg.getInstrumentId())
                    instrument = market.getInstrument(symbol);
        if (instrument == null)
            throw new OrderRejectedException("No such instrument: " +
                (leg.isInstrumentDetached() ? "#" + leg.getInstrumentId() : leg.getInstrument().getSymbol()));
        return instrument;
    }

    private void cancel(AccountBook book, OrderData cancel, long now, int version) {
        OrderData target = findWorking(book, cancel.getRefOrderId());
        close(book, target, now, version);
        // An order it triggers goes with it.
        for (OrderData order : book.getOrders())
            if (order.getTriggerOrderId() == target.getOrderId() && isOpen(order))
                close(book, order, now, version);
        cancel.setStatus(OrderStatus.CANCEL_SUCCESS);
        cancel.setCloseTime(now);
        book.putOrder(cancel, version);
    }

    private void close(AccountBook book, OrderData target, long now, int version) {
        OrderData closed = new OrderData(target);
        closed.setStatus(OrderStatus.CANCELED);
        closed.setWorkingQuantity(0);
        closed.setCancelTime(now);
        closed.setCloseTime(now);
        book.putOrder(closed, version);
        triggeredStops.remove(target.getOrderId());
    }

    /**
     * A new or replacing order: waits for the order that triggers it, fills at once at the market,
     * or works.
     */
    private void work(AccountBook book, OrderData order, long now, int version) {
        if (order.isReplace()) {
            OrderData replaced = findWorking(book, order.getRefOrderId());
            close(book, replaced, now, version);
            // It takes the replaced order's place in that order's OCO group.
            if (replaced.getOrderGroupType() == OrderGroupType.OCO) {
                order.setOrderGroupId(replaced.getOrderGroupId());
                order.setOrderGroupType(OrderGroupType.OCO);
            }
        }
        // A flattening order (Active Trader's Flatten) cancels the working orders of its
        // underlying, as the client's confirmation tells.
        if (order.isFlatten())
            for (OrderData other : book.getOrders())
                if (isOpen(other) && other.getOrderId() != order.getOrderId()
                    && other.getUnderlyingSymbol().equalsIgnoreCase(order.getUnderlyingSymbol()))
                    close(book, other, now, version);
        OrderData trigger = order.getTriggerOrderId() == 0 ? null : book.getOrder(order.getTriggerOrderId());
        if (trigger != null && trigger.getStatus() != OrderStatus.FILLED) {
            order.setStatus(OrderStatus.WAIT_TRG);
            book.putOrder(order, version);
            return;
        }
        order.setStatus(OrderStatus.WORKING);
        book.putOrder(order, version);
        double[] prices = prices(order);
        if (order.getType() == OrderType.MARKET && prices != null)
            fill(book, order, prices, now, version);
    }

    // ==================== filling ====================

    @Override
    public void tradeDone(Market.Trade trade) {
        long now = System.currentTimeMillis();
        for (AccountBook book : books.values()) {
            boolean changed = false;
            synchronized (book) {
                int version = book.getVersion() + 1;
                for (OrderData order : book.getOrders()) {
                    if (order.getStatus() != OrderStatus.WORKING || order.isCancel() || order.getLegsCount() == 0)
                        continue;
                    double[] prices = prices(order);
                    if (prices == null || !crosses(order, prices))
                        continue;
                    if (!changed)
                        book.change();
                    changed = true;
                    fill(book, order, prices, now, version);
                }
            }
            if (changed)
                changed(book);
        }
    }

    /**
     * Whether the market reaches the order: a market order always; a stop when its instrument trades
     * at or through the stop price, after which a stop limit works as a limit; a limit when the
     * market's net price of its legs is at or better than its price.
     */
    private boolean crosses(OrderData order, double[] prices) {
        if (order.getType() == OrderType.MARKET)
            return true;
        if (order.isStop() && !triggeredStops.contains(order.getOrderId())) {
            double last = 0;
            for (int i = 0; i < order.getLegsCount(); i++)
                last += order.getLeg(i).getQuantity() / order.getQuantity() * market.getPrice(order.getLeg(i).getInstrument().getSymbol());
            boolean buy = order.getQuantity() > 0;
            if (Double.isNaN(order.getStopPrice()) || (buy ? last < order.getStopPrice() : last > order.getStopPrice()))
                return false;
            if (order.getType() == OrderType.STOP)
                return true;
            triggeredStops.add(order.getOrderId());
        }
        if (!order.isLimit() || Double.isNaN(order.getPrice()))
            return false;
        double flow = cashFlow(order, prices);
        return isDebit(order) ? -flow <= order.getPrice() + 1e-9 : flow >= order.getPrice() - 1e-9;
    }

    private static boolean isDebit(OrderData order) {
        return order.getType() == OrderType.NET_DEBIT || order.getType() != OrderType.NET_CREDIT && order.getQuantity() > 0;
    }

    /**
     * The cash one unit of the order brings in (negative: takes out) at the prices of its legs.
     */
    private static double cashFlow(OrderData order, double[] prices) {
        double flow = 0;
        for (int i = 0; i < order.getLegsCount(); i++)
            flow -= order.getLeg(i).getQuantity() / Math.abs(order.getQuantity()) * prices[i];
        return flow;
    }

    /**
     * The market's price of each leg for the side the leg trades: the ask for a leg that buys, the
     * bid for one that sells (the last price where there is no quote); null when a leg has no market.
     */
    private double[] prices(OrderData order) {
        double[] prices = new double[order.getLegsCount()];
        for (int i = 0; i < prices.length; i++) {
            OrderLeg leg = order.getLeg(i);
            Market.Quote q = market.getQuote(leg.getInstrument().getSymbol());
            if (q == null)
                return null;
            double price = leg.getQuantity() > 0 ? q.ask : q.bid;
            prices[i] = Double.isNaN(price) || price <= 0 ? q.last : price;
        }
        return prices;
    }

    /**
     * Fills the order; the orders it triggers start working, and the others of its OCO group close.
     */
    private void fill(AccountBook book, OrderData order, double[] prices, long now, int version) {
        List<Map<String, Double>> fees = new ArrayList<>();
        for (int i = 0; i < order.getLegsCount(); i++)
            fees.add(market.getData(order.getLeg(i).getInstrument().getSymbol()).fees);
        ExecutionData execution = book.fill(order, prices, fees, now, version);
        triggeredStops.remove(order.getOrderId());
        log.info("Filled in " + book.getCode() + ": " + order + " at " + execution.getPrice());
        for (OrderData other : book.getOrders()) {
            if (other.getTriggerOrderId() == order.getOrderId() && other.getStatus() == OrderStatus.WAIT_TRG) {
                other.setStatus(OrderStatus.WORKING);
                book.putOrder(other, version);
            } else if (order.getOrderGroupType() == OrderGroupType.OCO && other.getOrderId() != order.getOrderId()
                && other.getOrderGroupType() == OrderGroupType.OCO && other.getOrderGroupId() == order.getOrderGroupId()
                && isOpen(other)) {
                close(book, other, now, version);
            }
        }
    }

    // ==================== allocation ====================

    /**
     * Allocates trades among the user's accounts: each account is to hold the quantity the
     * allocation gives it (in units of the trades' order), where it held what its own trades
     * filled; what an account gives up or gets moves at the trades' average price of each leg.
     *
     * @throws OrderRejectedException when the trades are not fills of the same legs, or the
     *                                allocation does not add up to what they filled
     */
    public void allocateTrades(Collection<ExecutionData> trades, Map<AccountKey, Number> allocations,
        StandInData.User user) throws AccountNotFoundException, OrderRejectedException
    {
        if (trades.isEmpty())
            return;
        ExecutionData first = trades.iterator().next();
        int legs = first.getLegsCount();
        double total = 0;
        double[] legQuantity = new double[legs];
        double[] legCost = new double[legs];
        Instrument[] instruments = new Instrument[legs];
        Map<AccountBook, Double> held = new LinkedHashMap<>();
        for (ExecutionData trade : trades) {
            AccountBook book = find(AccountKey.createById(trade.getAccountId()), user);
            if (trade.getLegsCount() != legs)
                throw new OrderRejectedException("The trades to allocate are not of the same legs");
            double quantity = Math.abs(trade.getQuantity());
            total += quantity;
            held.merge(book, quantity, Double::sum);
            for (int i = 0; i < legs; i++) {
                ExecutionLeg leg = trade.getLegs().get(i);
                Instrument instrument = market.getInstrument(leg.getInstrument().getSymbol());
                if (instrument == null || instruments[i] != null && instruments[i] != instrument)
                    throw new OrderRejectedException("The trades to allocate are not of the same legs");
                instruments[i] = instrument;
                legQuantity[i] += leg.getQuantity();
                legCost[i] += leg.getQuantity() * leg.getPrice();
            }
        }
        Map<AccountBook, Double> wanted = new LinkedHashMap<>();
        double allocated = 0;
        for (Map.Entry<AccountKey, Number> e : allocations.entrySet()) {
            double quantity = Math.abs(e.getValue().doubleValue());
            wanted.merge(find(e.getKey(), user), quantity, Double::sum);
            allocated += quantity;
        }
        if (Math.abs(allocated - total) > 1e-9)
            throw new OrderRejectedException(String.format("The allocation gives %s of the %s traded",
                number(allocated), number(total)));
        Set<AccountBook> accounts = new java.util.LinkedHashSet<>(held.keySet());
        accounts.addAll(wanted.keySet());
        long now = System.currentTimeMillis();
        for (AccountBook book : accounts) {
            double change = wanted.getOrDefault(book, 0.0) - held.getOrDefault(book, 0.0);
            if (Math.abs(change) < 1e-9)
                continue;
            synchronized (book) {
                int version = book.change();
                for (int i = 0; i < legs; i++) {
                    double quantity = change * legQuantity[i] / total;
                    double price = legCost[i] / legQuantity[i];
                    book.allocate(now, instruments[i], quantity, price, "Allocated " + (quantity > 0 ? "+" : "")
                        + number(quantity) + " " + instruments[i].getSymbol() + " @" + number(price),
                        first.getOrderId(), first.getExecutionId(), version);
                }
            }
            log.info("Allocated to " + book.getCode() + ": " + number(change) + " of " + first);
            changed(book);
        }
    }

    private static String number(double value) {
        return java.math.BigDecimal.valueOf(value).setScale(4, java.math.RoundingMode.HALF_UP).stripTrailingZeros()
            .toPlainString();
    }

    // ==================== strategies ====================

    /**
     * Places covered-call rolling strategies (a strategy that refers to another replaces it): each
     * gets an id, its account, the time and the user who sent it, and waits for its time frame to
     * roll (WAIT_TRG), or works when its option is already in that time frame. The stand-in does
     * not roll the options itself.
     */
    public List<OrderStrategy> placeStrategies(Collection<OrderStrategy> requested, StandInData.User user)
        throws AccountNotFoundException, OrderRejectedException
    {
        Map<AccountBook, List<OrderStrategy>> byAccount = new LinkedHashMap<>();
        for (OrderStrategy s : requested) {
            AccountBook book = find(s.getAccountKey(), user);
            if (s.isReplace() && findWorkingStrategy(book, s.getRefStrategyId()) == null)
                throw new OrderRejectedException("Strategy #" + s.getRefStrategyId() + " is not working");
            byAccount.computeIfAbsent(book, b -> new ArrayList<>()).add(s.copy());
        }
        List<OrderStrategy> placed = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<AccountBook, List<OrderStrategy>> e : byAccount.entrySet()) {
            AccountBook book = e.getKey();
            synchronized (book) {
                int version = book.change();
                for (OrderStrategy strategy : e.getValue()) {
                    if (strategy.isReplace())
                        closeStrategy(book, findWorkingStrategy(book, strategy.getRefStrategyId()), "Replaced", now, version);
                    strategy.setStrategyId(ids.incrementAndGet());
                    strategy.setAccountKey(book.getKey());
                    strategy.setSenderUserKey(UserKey.create(user.id, user.login));
                    strategy.setTime(now);
                    strategy.setCloseTime(0);
                    boolean inTimeframe = isInTimeframeToRoll(strategy, now);
                    strategy.setStatus(inTimeframe ? OrderStatus.WORKING : OrderStatus.WAIT_TRG);
                    strategy.setComments(inTimeframe ? "Working: the option is in its time frame to roll"
                        : "Waiting for the time frame to roll");
                    book.putStrategy(strategy, version);
                    placed.add(strategy.copy());
                }
            }
            log.info("Placed strategies in " + book.getCode() + ": " + e.getValue());
            changed(book);
        }
        return placed;
    }

    /**
     * Cancels working strategies: each closes as CANCELED.
     */
    public List<OrderStrategy> cancelStrategies(Collection<OrderStrategy> requested, StandInData.User user)
        throws AccountNotFoundException, OrderRejectedException
    {
        Map<AccountBook, List<OrderStrategy>> byAccount = new LinkedHashMap<>();
        for (OrderStrategy s : requested) {
            AccountBook book = find(s.getAccountKey(), user);
            OrderStrategy working = findWorkingStrategy(book, s.getStrategyId());
            if (working == null)
                throw new OrderRejectedException("Strategy #" + s.getStrategyId() + " is not working");
            byAccount.computeIfAbsent(book, b -> new ArrayList<>()).add(working);
        }
        List<OrderStrategy> cancelled = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<AccountBook, List<OrderStrategy>> e : byAccount.entrySet()) {
            AccountBook book = e.getKey();
            synchronized (book) {
                int version = book.change();
                for (OrderStrategy strategy : e.getValue())
                    cancelled.add(closeStrategy(book, strategy, "Canceled", now, version).copy());
            }
            log.info("Cancelled strategies in " + book.getCode() + ": " + e.getValue());
            changed(book);
        }
        return cancelled;
    }

    private static OrderStrategy closeStrategy(AccountBook book, OrderStrategy strategy, String comments, long now,
        int version)
    {
        OrderStrategy closed = strategy.copy();
        closed.setStatus(OrderStatus.CANCELED);
        closed.setCloseTime(now);
        closed.setComments(comments);
        book.putStrategy(closed, version);
        return closed;
    }

    /**
     * The open strategy of the id, or the open one that replaces it.
     */
    private static OrderStrategy findWorkingStrategy(AccountBook book, long strategyId) {
        OrderStrategy strategy = book.getStrategy(strategyId);
        if (strategy != null && !strategy.getStatus().isFinal())
            return strategy;
        for (OrderStrategy s : book.getStrategies())
            if (!s.getStatus().isFinal() && s.getRefStrategyId() == strategyId)
                return s;
        return null;
    }

    /**
     * Whether the rolled option is within the strategy's days before its last trading day.
     */
    private static boolean isInTimeframeToRoll(OrderStrategy strategy, long now) {
        if (!(strategy instanceof CCRollingStrategy) || ((CCRollingStrategy) strategy).getRolledInstrument() == null)
            return true;
        CCRollingStrategy rolling = (CCRollingStrategy) strategy;
        int today = InstrumentUtil.convertTimeToDayId(now);
        int last = rolling.getRolledInstrument().getLastTradingDayId();
        return today <= last && last - today <= rolling.getTimeframeToRollDays();
    }

    /**
     * The strategies of the account from the time on (and those still open), each as it stands.
     */
    public List<OrderStrategy> strategiesSince(AccountBook book, long startTime) {
        List<OrderStrategy> result = new ArrayList<>();
        for (OrderStrategy s : book.getStrategies())
            if (s.getTime() >= startTime || s.getCloseTime() == 0 || s.getCloseTime() >= startTime)
                result.add(s.copy());
        return result;
    }

    // ==================== paper accounts ====================

    /**
     * Makes the transfers the user of a paper account adjusts it by (cash, or a position at its
     * cost); the transfers as the accounts keep them.
     *
     * @throws TransferInvalidException when a transfer's account is not a paper account of the
     *                                  user, or its instrument is unknown
     */
    public List<Transfer> makeTransfers(Collection<Transfer> requested, StandInData.User user)
        throws AccountNotFoundException, TransferInvalidException
    {
        Map<AccountBook, List<Transfer>> byAccount = new LinkedHashMap<>();
        for (Transfer t : requested) {
            AccountBook book = find(t.getAccountKey(), user);
            if (!book.isPaper())
                throw new TransferInvalidException("Account " + book.getCode() + " is not a paper account");
            if (t.getInstrument() == null || Double.isNaN(t.getAmount()))
                throw new TransferInvalidException("A transfer needs an instrument and an amount");
            if (!t.getInstrument().isCurrency() && market.getInstrument(t.getInstrument().getSymbol()) == null)
                throw new TransferInvalidException("No such instrument: " + t.getInstrument().getSymbol());
            byAccount.computeIfAbsent(book, b -> new ArrayList<>()).add(t);
        }
        List<Transfer> made = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<AccountBook, List<Transfer>> e : byAccount.entrySet()) {
            AccountBook book = e.getKey();
            synchronized (book) {
                int version = book.change();
                for (Transfer t : e.getValue()) {
                    Transfer own = t.getInstrument().isCurrency() ? t
                        : new Transfer.Builder(t).setInstrument(market.getInstrument(t.getInstrument().getSymbol())).build();
                    made.add(book.adjust(own, now, version));
                }
            }
            log.info("Adjusted " + book.getCode() + ": " + made);
            changed(book);
        }
        return made;
    }

    /**
     * Adjusts a paper account as its user asks: a new margin type, a new cash balance, or a reset
     * (its working orders close, it holds nothing, and its cash is the balance asked or the
     * default of its type).
     */
    public void adjustDemoAccount(AccountBook book, AdjustDemoAccountInfo info) {
        long now = System.currentTimeMillis();
        synchronized (book) {
            int version = book.change();
            if (info.getNewAccountKind() != null)
                book.setKind(info.getNewAccountKind(), version);
            if (info.isResetAccount()) {
                for (OrderData order : book.getOrders())
                    if (isOpen(order))
                        close(book, order, now, version);
                book.reset(info.getNewAccountBalance() != null ? info.getNewAccountBalance()
                    : AccountConst.getDefaultCashForDemoAccount(book.getKind()), now, version);
            } else if (info.getNewAccountBalance() != null) {
                book.adjust(new Transfer.Builder().setAccountKey(book.getKey()).setInstrument(Instrument.USD)
                    .setAmount(info.getNewAccountBalance() - book.getCash()).setType(TransferType.FUNDING)
                    .setDescription("Cash balance set to " + info.getNewAccountBalance()).build(), now, version);
            }
        }
        log.info("Adjusted " + book.getCode() + ": " + info);
        changed(book);
    }

    /**
     * Turns the account's Auto Position Effect on or off.
     */
    public void setAutoPositionEffect(AccountBook book, boolean on) {
        if (book.setAutoPositionEffect(on))
            changed(book);
    }

    /**
     * Tells the account's clients its new version, so they ask for what changed.
     */
    void changed(AccountBook book) {
        messages.publish(new AccountMessage(book.getAccountVersion()));
    }
}
