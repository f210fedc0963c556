/*
 * Keeps the orders, executions and transfers of one virtual account and derives a full Account
 * from them on demand. Each adder stores its object under its id and drops the cached Account, so
 * the next getAccount call rebuilds it. A rebuild turns cash transfers into cash balances, forex
 * cash transfers into forex balances, and all other transfers into per-underlying positions. It
 * turns orders plus executions into the order book and then remargins the result. Persistence goes
 * through the versioned serializer, and the max-id getters report the highest id stored for each
 * kind.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountCalculator;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Billing;
import com.fenvetro.tos.data.CashBalance;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.FuturesBilling;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.forex.ForexCashBalance;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.CashBalancesBuilder;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.virtualtrading.serializer.VAMSerializerFactory;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;

/**
 * Contains model objects for building Account:
 * Orders, Executions, Transfers.
 * On creation of AccountModel accountKey & marginingContext must be provided.
 * Ids for Orders, Executions and Transfers must be unique inside corresponding object type only.
 */
public final class VirtualAccountModel {

    @NonNls private static final Logging log = Logging.getLogging(VirtualAccountModel.class);
    static {
        // Debug output for this class's logger is switched off once, when the class loads.
        log.configureDebugEnabled(false);
    }

    /**
     * Set once from AccountKey.createByKey in the constructor. It supplies the id and code for the
     * account identity and is attached to every built position.
     */
    private final AccountKey accountKey;
    private final String name;

    /**
     * Only stored and returned here; nothing in this class schedules work on it.
     */
    private Timer timer;

    /**
     * A TreeMap keyed by order id, so getAllOrders and the order book see orders in ascending id
     * order.
     */
    private final SortedMap<Long, OrderData> orders = new TreeMap<>();
    /**
     * Outer key is the order id, inner key is the execution id. Inner maps are created lazily by
     * getExecutionsInternal, even on a plain read, so an order may map to an empty inner map.
     */
    private final SortedMap<Long, SortedMap<Long, ExecutionData>> executionsByOrderId = new TreeMap<>();
    /**
     * A HashMap, so the order across instruments is unspecified, while each instrument's transfers
     * stay in ascending transfer id. The instrument type decides whether its transfers become a
     * cash balance, a forex cash balance or a position balance.
     */
    private final Map<Instrument, SortedMap<Long, Transfer>> transfersByInstrument = new HashMap<>();

    private final TosMarginingContext marginingContext;
    private final CurrencyConverter currencyConverter;

    /**
     * Cached result of buildAccount; null means stale. Every adder and reset clears it, getAccount
     * rebuilds it lazily and rebuildAccount rebuilds it unconditionally.
     */
    private Account account;

    private final AccountCalculator accountCalculator;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    // =================================== Construction ===================================

    public VirtualAccountModel(ContextDescriptor cd, AccountKey accountKey, String accountName) {
        //XXX: investigate if it's OK to acquire providers
        marginingContext = MarginingContextProperty.getMarginingContext(cd);
        currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        this.accountKey = AccountKey.createByKey(accountKey);
        this.name = accountName;
        // Shares the coerced strike calculator that createPosition also hands to every position.
        accountCalculator = new AccountCalculator(coercedStrikeCalculator, true);
    }

    /**
     * The serializer factory gets the context descriptor here, while write passes null, so the
     * descriptor only matters when a model is constructed on read.
     */
    public static VirtualAccountModel read(DataInput in, ContextDescriptor cd) throws IOException {
        VirtualAccountModel virtualAccountModel = VersionedSerializerUtil.readSerializable(in,
                VAMSerializerFactory.instance(cd));
        return virtualAccountModel;
    }

    public void write(DataOutput out) throws IOException {
        VersionedSerializerUtil.writeSerializable(out, this, VAMSerializerFactory.instance(null));
    }

    // ==================================== Public ======================================

    public String getName() {
        return name;
    }

    public AccountKey getAccountKey() {
        return accountKey;
    }

    public int getAccountId() {
        return accountKey.getAccountId();
    }

    /**
     * Returns the cached Account when present; otherwise it builds one with no net liquidation
     * values and caches it until the next mutation.
     */
    public Account getAccount() {
        if (account != null) {
            return account;
        }
        account = buildAccount();
        return account;
    }

    /** Builds account from orders, executions, transfers.
     * NOTE: forces recalculation of margining, it may take time.
     * Same can be achieved with getAccount(), but lets be specific! */
    public void rebuildAccount(double... netLiq) {
        // The varargs net liquidation values pass straight to AccountSummary.Builder.setNetLiq;
        // getAccount passes none, which gives an empty array.
        account = buildAccount(netLiq);
    }

    // ============================ Public getters/adders ===============================

    public OrderData getOrder(long orderId) {
        return orders.get(orderId);
    }

    /**
     * Appends, without clearing the caller's list, the order whose id equals refOrderId plus every
     * order whose refOrderId equals it, in ascending order id.
     */
    public void findReferencingOrders(long refOrderId, List<OrderData> result) {
        for (OrderData order : orders.values()) {
            if (order.getOrderId() == refOrderId || order.getRefOrderId() == refOrderId) {
                result.add(order);
            }
        }
    }

    public void addOrder(OrderData order) {
        // A duplicate order id replaces the stored order; check only logs the replacement, it does
        // not reject it.
        Object prev = orders.put(order.getOrderId(), order);
        check(prev, order);
        account = null;
    }

    public void addExecution(ExecutionData execution) {
        // Executions are filed under their order id even when no order with that id has been
        // added.
        Object prev = getExecutionsInternal(execution.getOrderId()).put(execution.getExecutionId(), execution);
        check(prev, execution);
        account = null;
    }

    public void addTransfer(Transfer transfer) {
        Object prev = getTransfersInternal(transfer.getInstrument()).put(transfer.getTransferId(), transfer);
        check(prev, transfer);
        account = null;
    }

    private void check(Object previousOne, Object newOne) {
        if (previousOne != null) {
            // The new Exception is created only to capture the caller's stack trace in the log;
            // nothing is thrown.
            log.error("Value replaced! OLD: " + previousOne + " NEW: " + newOne, new Exception("STACKTRACE"));
        }
    }

    public void reset() {
        // Only the stored data and cache are cleared; the key, name, timer and margining
        // collaborators stay.
        orders.clear();
        executionsByOrderId.clear();
        transfersByInstrument.clear();
        account = null;
    }

    // ============================ Internals ===============================

    private SortedMap<Long, ExecutionData> getExecutionsInternal(long orderId) {
        SortedMap<Long, ExecutionData> executionMap = executionsByOrderId.get(orderId);
        if (executionMap == null)
            executionsByOrderId.put(orderId, executionMap = new TreeMap<>());
        return executionMap;
    }

    private Map<Long, Transfer> getTransfersInternal(Instrument instrument) {
        // An instrument id of 0 is logged with a stack trace, but the caller still gets a map and
        // the transfer is stored.
        if (instrument.getInstrumentId() == 0) {
            log.error("Undefined instrument!", new Exception("STACKTRACE"));
        }
        SortedMap<Long, Transfer> transferMap = transfersByInstrument.get(instrument);
        if (transferMap == null)
            transfersByInstrument.put(instrument, transferMap = new TreeMap<>());
        return transferMap;
    }

    // ======================= Details for Model persistence ===================

    public List<OrderData> getAllOrders() {
        // Each getter returns a fresh list, so callers may change it without touching the model.
        return new ArrayList<>(orders.values());
    }

    public List<ExecutionData> getExecutions(long orderId) {
        // Asking for an unknown order id has a side effect: it leaves an empty inner map
        // registered for that id.
        return new ArrayList<>(getExecutionsInternal(orderId).values());
    }

    public List<ExecutionData> getAllExecutions() {
        List<ExecutionData> executions = new ArrayList<>();
        for (SortedMap<Long, ExecutionData> map : executionsByOrderId.values()) {
            executions.addAll(map.values());
        }
        return executions;
    }

    public List<Transfer> getAllTransfers() {
        List<Transfer> transfers = new ArrayList<>();
        for (SortedMap<Long, Transfer> map : transfersByInstrument.values()) {
            transfers.addAll(map.values());
        }
        return transfers;
    }

    public long getMaxOrderId() {
        // Starting from 0 means an empty model yields 0, and only positive ids can raise the
        // result.
        long max = 0;
        for (long orderId : orders.keySet()) {
            if (max < orderId) {
                max = orderId;
            }
        }
        return max;
    }

    public long getMaxExecutionId() {
        long max = 0;
        for (SortedMap<Long, ExecutionData> map : executionsByOrderId.values()) {
            for (long executionId : map.keySet()) {
                if (max < executionId) {
                    max = executionId;
                }
            }
        }
        return max;
    }

    public long getMaxTransferId() {
        long max = 0;
        for (SortedMap<Long, Transfer> map : transfersByInstrument.values()) {
            for (long transferId : map.keySet()) {
                if (max < transferId) {
                    max = transferId;
                }
            }
        }
        return max;
    }

    // ============================ Account Building ============================

    private Account buildAccount(double... netLiq) {
        //account id, account code etc.
        AccountSummary accountSummary = buildAccountSummary(netLiq);

        //map of Positions grouped by underlying symbol
        Map<String, Position> positions = buildPositions();

        //complete order book collected from order & executions
        OrderBook orderBook = buildOrderBook();

        // Summary, positions and order book are built first because remargin works on the
        // assembled Account.
        Account account = new Account(accountSummary, positions, orderBook);

        //fill in margining info
        Objects.requireNonNull(marginingContext, "marginingContext");
        // Remargin fills margining data into this Account object in place with DISSECTION results;
        // its return value is not used.
        accountCalculator.remargin(currencyConverter, marginingContext, account, MarginingResultType.DISSECTION, true);

        return account;
    }


    private AccountSummary buildAccountSummary(double... netLiq) {
        AccountSummary.Builder builder = new AccountSummary.Builder(buildAccountIdentity());
        // Every account built here is virtual, uses USD as its currency instrument, and carries
        // virtual billing for both regular and futures trading.
        return builder
            .setCashBalances(buildCashBalances())
            .setForexAccountData(buildForexAccountData())
            .setCurrencyInstrument(Instrument.USD)
            .setTime(Integer.MIN_VALUE)
            .setVirtual(true)
            .setBilling(Billing.VIRTUAL)
            .setFuturesBilling(FuturesBilling.VIRTUAL)
            .setNetLiq(netLiq)
            .build();
    }

    private AccountIdentity buildAccountIdentity() {
        // Identity values other than id, code and name are fixed for every virtual account: demo,
        // margin kind, funded status, default margining and a futures limit of Integer.MAX_VALUE.
        return new AccountIdentity.Builder()
            .setAccountId(accountKey.getAccountId())
            .setAccountCode(accountKey.getAccountCode())
            .setName(name)
            .setType(AccountType.DEMO)
            .setKind(AccountKind.MARGIN)
            .setStatus(AccountStatus.FUNDED)
            .setMarginingMethod(MarginingMethod.DEFAULT)
            .setBillingId(Billing.VIRTUAL.getBillingId()) // let it be hardcoded!
            .setFuturesLimit(Integer.MAX_VALUE)
            .build();
    }


    private List<CashBalance> buildCashBalances() {
        List<CashBalance> cashBalances = new ArrayList<>();

        for (Entry<Instrument, SortedMap<Long, Transfer>> e : transfersByInstrument.entrySet()) {
            Instrument instrument = e.getKey(); //instrument is expected to be cash one
            SortedMap<Long, Transfer> transfers = e.getValue();
            // Only CASH instruments are included. For example, transfers of +10000 and -2500 give
            // a balance of 7500, with net liquidation left as NaN at rates of 1.
            if (instrument.getType() == InstrumentType.CASH) {
                CashBalancesBuilder cbb = new CashBalancesBuilder();
                cbb.setBalance(getBalanceValue(transfers.values()));
                cbb.setNetLiq(new double[]{Double.NaN, Double.NaN}).setNetLiqRates(new double[] {1, 1});

                cashBalances.add(cbb.buildBalance(instrument));
            }
        }

        return cashBalances;
    }


    private ForexAccountData buildForexAccountData() {
        return new ForexAccountData(buildForexCashBalances());
    }

    private Collection<ForexCashBalance> buildForexCashBalances() {
        List<ForexCashBalance> cashBalances = new ArrayList<>();
        for (Entry<Instrument, SortedMap<Long, Transfer>> e : transfersByInstrument.entrySet()) {
            Instrument instrument = e.getKey(); //instrument is expected to be forex one
            SortedMap<Long, Transfer> transfers = e.getValue();
            // The same summing as buildCashBalances, but only for FOREX_CASH instruments, and no
            // net liquidation values are set.
            if (instrument.getType() == InstrumentType.FOREX_CASH) {
                CashBalancesBuilder cbb = new CashBalancesBuilder();
                cbb.setBalance(getBalanceValue(transfers.values()));
                cashBalances.add(cbb.buildBalance(instrument));
            }
        }

        return cashBalances;
    }

    private double getBalanceValue(Collection<Transfer> transfers) {
        double balance = 0.;
        for (Transfer transfer : transfers) {
            // A plain sum of the amounts; no transfers gives 0.
            balance += transfer.getAmount();
        }
        return balance;
    }

    private Map<String, Position> buildPositions() {
        // Each position is stored under its underlying symbol taken from
        // Position.getUnderlyingSymbol.
        Map<Instrument, List<Balance>> balances = buildBalancesGroupedByUnderlyingInstrument();

        Map<String, Position> positions = new HashMap<>();
        for (Entry<Instrument, List<Balance>> e : balances.entrySet()) {
            Position position = createPosition(e.getKey(), e.getValue());
            positions.put(position.getUnderlyingSymbol(), position);
        }

        return positions;
    }


    private Map<Instrument, List<Balance>> buildBalancesGroupedByUnderlyingInstrument() {
        Map<Instrument, List<Balance>> balancesByUnderlyingInstrument = new HashMap<>();
        for (Entry<Instrument, SortedMap<Long, Transfer>> e : transfersByInstrument.entrySet()) {
            Instrument instrument = e.getKey();
            Collection<Transfer> transfers = e.getValue().values();
            // Cash and forex cash transfers are skipped here because the account summary builders
            // already consume them.
            if (instrument.getType() == InstrumentType.CASH || instrument.getType() == InstrumentType.FOREX_CASH) {
                continue;
            }

            //Balance adjustments
            double balance = 0;
            double cost = 0;
            List<BalanceAdjustment> adjustments = new ArrayList<>();
            for (Transfer transfer : transfers) {
                // Each transfer becomes one adjustment. The instrument's balance is the sum of the
                // adjustment amounts and its today cost is the sum of their costs; for example,
                // adjustments of 2 and -1 give a balance of 1.
                BalanceAdjustment adjustment = new BalanceAdjustment.Builder(transfer).build();
                adjustments.add(adjustment);
                balance += adjustment.getAmount();
                cost += adjustment.getCost();
            }

            // Here is grouping by underlying, e.g. stock/etf
            Instrument underlyingInstrument = instrument.getUnderlyingInstrument();
            List<Balance> balances = balancesByUnderlyingInstrument.get(underlyingInstrument);
            if (balances == null) {
                balancesByUnderlyingInstrument.put(underlyingInstrument, balances = new ArrayList<>());
            }
            //Balance
            balances.add(
                new Balance.Builder()
                    .setInstrument(instrument)
                    .setBalance(balance)
                    .setTodayCost(cost)
                    .setAdjustments(adjustments)
                    .setVersion(1)
                    .build()
            );
        }

        return balancesByUnderlyingInstrument;
    }

    private Position createPosition(Instrument underlyingInstrument, List<Balance> balances) {
        // NOTE: the underlying instrument balance is placed first in the list;
        // a fake one is added when it is not present.
        balances = normalizeBalanceList(underlyingInstrument, balances);

        Position position = new Position(underlyingInstrument);
        double yearValueCost = 0;
        for (Balance balance : balances) {
            position.putBalance(new Balance.Builder(balance).build());
            // The year value cost is the sum of today costs over all balances, including a
            // placeholder underlying balance if one was added.
            yearValueCost += balance.getTodayCost();
        }
        position.setYearValueCost(yearValueCost);
        position.setAccountKey(accountKey);
        // Positions receive the same key and coerced strike calculator as the model, so margining
        // of the account can use them.
        position.setCoercedStrikeCalculator(coercedStrikeCalculator);

        return position;
    }


    /**
     * Mutates the given list in place. For a list [A, B, U] with underlying U, U swaps with A to
     * give [U, B, A]; for [A, B] with no U, an empty balance for U is inserted first to give [U,
     * A, B].
     */
    private List<Balance> normalizeBalanceList(Instrument underlyingInstrument, List<Balance> balances) {
        int underlyingIndex = -1;
        for (int i = 0; i < balances.size(); i++) {
            Balance balance = balances.get(i);
            if (underlyingInstrument.equals(balance.getInstrument())) {
                underlyingIndex = i;
                break;
            }
        }

        if (underlyingIndex == 0) {
            return balances;
        }

        if (underlyingIndex > 0) { // moving underlying balance to list top
            Balance first = balances.get(0);
            balances.set(0, balances.get(underlyingIndex));
            balances.set(underlyingIndex, first);
        } else { // underlying balance not present - adding a fake one
            balances.add(0, new Balance.Builder().setInstrument(underlyingInstrument).build());
        }

        return balances;
    }


    private OrderBook buildOrderBook() {
        Collection<OrderBookEntity> entities = new ArrayList<>();
        // Orders come first in ascending order id, then executions grouped by order id and ordered
        // by execution id; the timing context comes from the margining context.
        entities.addAll(orders.values());
        for (SortedMap<Long, ExecutionData> executions : executionsByOrderId.values()) {
            entities.addAll(executions.values());
        }

        return OrderBook.createOrderBook(entities, marginingContext.getTimingContext());
    }

    // ============================ Timer ==================================
    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public Timer getTimer() {
        return timer;
    }

}
