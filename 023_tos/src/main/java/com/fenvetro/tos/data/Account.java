/*
 * Bundles an account summary, an order book and a per-system split of positions, and derives
 * totals such as cash, margin, P/L and equity from them. Most totals sum the TOS positions after
 * converting each into the account currency. Most getters simply delegate to the AccountSummary.
 * Accounts come from createAccount or the constructors, which use createSystemPositions to file
 * positions under the ALL, TOS and GFT keys. New snapshots come from update, getUpdatedAccount or
 * the nested Diff, which merges order books when day IDs match. A lazily built margin wrapper and
 * a set of projected positions are transient, so serialization and clone drop them and readObject
 * recreates the projected set.
 */
package com.fenvetro.tos.data;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.data.routing.ProjectedPosition;
import com.fenvetro.tos.data.routing.RoutingRulePositionType;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountOatsCode;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingCode;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.ForexTradingType;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.CrossPositionMarginingCalculator;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMarginingContextAdapter;
import com.fenvetro.tos.math.fees.ExchangeFeeCalculator;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.IndexerFunction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The <code>Account</code> class represents information about an account.
 **/
public class Account implements Serializable, Cloneable {
    // ==================== static fields ====================
    private static final long serialVersionUID = 201008260003L;

    /** Undefined persistent <code>id</code> */
    public static final int ID_UNDEFINED = 0;

    /**
     * Localized labels for aggregate accounts; isTDATotalAccount compares the account code against
     * TOTAL_TDA and TOTAL_SCHW, so the matching codes are whatever the localizer returns for these
     * keys.
     */
    public static final String TOTAL_TDA = LocalizerHook.getString_u("commonaccount.data.Account.TotalTda", "<TOTAL>TDA");
    public static final String TOTAL_SCHW = LocalizerHook.getString_u("commonaccount.data.Account.TotalSchw", "<TOTAL>SCHW");
    public static final String TOTAL = LocalizerHook.getString_u("commonaccount.data.Account.Total", "<TOTAL>");

    /**
     * Localized label with its own default text; it is not used elsewhere in this class.
     */
    public static final String ALL_ACCOUNTS = LocalizerHook.getString_u("commonaccount.data.Account.AllAccounts", "ALL ACCOUNTS");

    /**
     * Builds a summary from identity, day ID, running values and derived properties. An explicit
     * systemPositions map takes priority; only when it is null is the flat positions map split by
     * createSystemPositions, which then requires positions to be non-null.
     */
    public static Account createAccount(AccountIdentity identity, int day_id,
                                        CalculatedRunningValues calculatedValues, AccountDerivedProperties derivedProperties,
                                        Map<String, Position> positions, Map<AccountSystem, Map<String, Position>> systemPositions, OrderBook order_book)
    {
        // The summary is created before the account because both constructors take a finished
        // summary.
        AccountSummary as = new AccountSummary(identity, day_id, calculatedValues, derivedProperties);
        // Passing systemPositions through unchanged means the caller must supply every system key
        // that later lookups will ask for.
        return new Account(as, order_book, systemPositions != null ? systemPositions : createSystemPositions(positions));
    }

    /**
     * Returns a new account for a new identity that keeps the old account's day ID, cash balances,
     * base currency, margin profiles and data blocks. Restrictions, trade offers, initial values
     * and running values are not copied here, unlike getUpdatedAccount.
     */
    public static Account update(Account account, AccountIdentity ai) {
        // The forex data is passed through the ForexAccountData copy constructor, while the other
        // carried values are handed to the builder as the old account returns them.
        AccountSummary.Builder asb = new AccountSummary.Builder(ai)
            .setDayId(account.getDayId())
            .setCashBalances(account.getCashBalances())
            .setCurrencyInstrument(account.getBaseCurrency())
            .setForexAccountData(new ForexAccountData(account.getForexAccountData()))
            .setMarginProfile(account.getMarginProfile())
            .setFuturesMarginProfile(account.getFuturesMarginProfile())
            .setTDAAccountData(account.getTdaAccountData());
        // The position split is rebuilt from getPositions(), the TOS map, by the three-argument
        // constructor, and the old order book is reused.
        return new Account(asb.build(), account.getPositions(), account.getOrderBook());
    }

    // ==================== private instance fields ====================
    @NotNull
    private final Map<AccountSystem, Map<String, Position>> systemPositions;
    /**
     * Required non-null by the main constructor; every order-related query in this class reads it
     * without a null check.
     */
    @NotNull
    private final OrderBook order_book;

    // ==================== readable instance fields ====================
    /**
     * Summary representation of all account fields.
     */
    @NotNull
    private final AccountSummary summary;

    /**
     * Cached wrapper built on demand by getTDAMarginWrapper; transient, so a deserialized or
     * cloned account starts with null and rebuilds it on first use.
     */
    transient private TDAMarginWrapper tdaMarginWrapper;

    /**
     * Transient and nullable, so it is not carried through serialization or clone.
     */
    @Nullable
    protected transient CrossPositionMarginingCalculator cross_position_mc;

    // ==================== public constructors ====================
    public Account(AccountSummary as, Map<String, Position> positions, OrderBook order_book) {
        // Delegates to the main constructor after splitting the flat map; a null positions map
        // fails inside createSystemPositions with a NullPointerException.
        this(as, order_book, createSystemPositions(positions));
    }

    /**
     * Main constructor; system positions and order book must be non-null, while the summary is
     * stored without a check even though the field is marked NotNull.
     */
    public Account(AccountSummary summary, OrderBook order_book, Map<AccountSystem, Map<String, Position>> systemPositions) {
        // Fails fast so later lookups such as getPositions(system) never dereference a null outer
        // map.
        Objects.requireNonNull(systemPositions, "systemPositions");
        Objects.requireNonNull(order_book, "order_book");
        this.summary = summary;
        this.systemPositions = systemPositions;
        this.order_book = order_book;
    }

    /**
     * Splits a flat symbol-to-position map into three views keyed by AccountSystem: ALL holds the
     * input map itself, GFT holds forex positions and TOS holds the rest. For example {AAPL,
     * EUR/USD(forex)} gives ALL with both, TOS {AAPL} and GFT {EUR/USD}.
     */
    public static Map<AccountSystem, Map<String, Position>> createSystemPositions(Map<String, Position> positions) {
        // Explicit check so a null map fails with the parameter name rather than inside the loop.
        if (positions == null)
            throw new NullPointerException("positions");
        // Only the three keys put below are present, so getPositions with any other AccountSystem
        // value returns null.
        Map<AccountSystem, Map<String,Position>> spos = new HashMap<AccountSystem, Map<String, Position>>();
        spos.put(AccountSystem.ALL, positions);
        Map<String, Position> tosPos = new HashMap<String, Position>();
        Map<String, Position> gftPos = new HashMap<String, Position>();
        for (Map.Entry<String, Position> entry : positions.entrySet()) {
            Position pos = entry.getValue();
            // Each position goes into exactly one of the two partial maps, so for the two-entry
            // example above neither map ends up empty.
            if (pos.isForex())
                gftPos.put(entry.getKey(), pos);
            else
                tosPos.put(entry.getKey(), pos);
        }
        // When there are no forex positions, TOS reuses the very same map as ALL instead of the
        // copied tosPos, so both views see one map object.
        spos.put(AccountSystem.TOS, gftPos.isEmpty() ? positions : tosPos);
        // The empty case uses an immutable empty map, so callers must not try to add GFT positions
        // to it.
        spos.put(AccountSystem.GFT, gftPos.isEmpty() ? Collections.<String, Position>emptyMap() : gftPos);
        return spos;
    }

    // ==================== public instance methods ====================
    // -------------------------------- positions by system methods --------------------------------
    public Position getPosition(AccountSystem system, String symbol) {
        // The system must be a key of systemPositions; maps built by createSystemPositions hold
        // ALL, TOS and GFT, and other maps are used exactly as the caller supplied them.
        return getPositions(system).get(symbol);
    }
    public Map<String, Position> getPositions(AccountSystem system) {
        return systemPositions.get(system);
    }
    public Collection<Position> getPositionsBySystem(AccountSystem system) {
        return getPositions(system).values();
    }
    public Map<AccountSystem, Map<String, Position>> getSystemPositions() {
        return systemPositions;
    }

    // -------------------------------- TOS positions methods -------------------------------
    public Position getPosition(String symbol) {
        // Single-argument lookups default to the TOS view, which excludes forex positions whenever
        // any exist.
        return getPosition(AccountSystem.TOS, symbol);
    }
    public Map<String, Position> getPositions() {
        return getPositions(AccountSystem.TOS);
    }
    public Collection<Position> getTosPositions() {
        return getPositionsBySystem(AccountSystem.TOS);
    }

    // -------------------------------- TOTAL positions methods --------------------------------

    public Position getTotalPosition(String symbol) {
        // Reads the ALL view, which includes forex positions.
        return getPosition(AccountSystem.ALL, symbol);
    }

    public Map<String, Position> getTotalPositions() {
        return getPositions(AccountSystem.ALL);
    }

    public Collection<Position> getTotalAllPositions() {
        return getPositionsBySystem(AccountSystem.ALL);
    }

    public OrderBook getOrderBook() {
        return order_book;
    }

    public List<OrderData> getPositionOrders(Position position) {
        // Orders are matched by the position's underlying symbol, so every position sharing that
        // underlying gets the same order list.
        return order_book.getMarginableOrders(position.getUnderlyingSymbol());
    }

    /**
     * Returns the cached margin wrapper, rebuilding it when none exists or when the cached one was
     * made for a different margining context. The field is read once into a local, then re-read
     * inside the synchronized block so two threads that both see a stale cache do not each build
     * and store a wrapper.
     */
    public TDAMarginWrapper getTDAMarginWrapper(CurrencyConverter currencyConverter, TosMarginingContext marginingContext) {
        TDAMarginWrapper wrapper = tdaMarginWrapper;
        // Fast path with no lock when the cached wrapper already matches the requested context.
        if (wrapper == null || !areSameMarginContexts(wrapper.getMarginingContext(), marginingContext)) {
            synchronized (this) {
                wrapper = tdaMarginWrapper;
                // Second check under the lock; another thread may have stored a matching wrapper
                // since the first read.
                if (wrapper == null || !areSameMarginContexts(wrapper.getMarginingContext(), marginingContext))
                    wrapper = tdaMarginWrapper = new TDAMarginWrapper(currencyConverter, marginingContext, this);
            }
        }
        return wrapper;
    }

    /**
     * Contexts are compared after unwrapping adapters, so an adapter and its own target, or two
     * adapters over equal targets, count as the same and do not force a rebuild.
     */
    private static boolean areSameMarginContexts(TosMarginingContext first, TosMarginingContext second) {
        return Objects.equals(getRealMarginContext(first), getRealMarginContext(second));
    }

    private static TosMarginingContext getRealMarginContext(TosMarginingContext marginingContext) {
        // Only one level is unwrapped; an adapter whose target is itself an adapter is compared by
        // that inner adapter.
        if (marginingContext instanceof TosMarginingContextAdapter)
            return ((TosMarginingContextAdapter) marginingContext).getTarget();
        return marginingContext;
    }

    // ==================== futures and future options lookup ==============
    public boolean findFuturesOrFutureOptions() {
        // Checks TOS positions for a futures underlying first and returns on the first hit; only
        // when none match are the working orders scanned.
        for (Position position : getPositionsBySystem(AccountSystem.TOS))
            if (SymbolUtil.isFuturesSymbol(position.getUnderlyingSymbol()))
                return true;
        return MarginingHelper.containsFutureOrdersOrFutureOptionOrders(getOrderBook().getWorkingOrders());
    }

    public boolean findFutureOptions() {
        // A future option counts only when its balance is non-zero, so closed-out lines left in a
        // position are ignored; working orders are the fallback check.
        for (Position position : getTosPositions())
            for (Balance balance : position.getAllBalances())
                if (balance.getInstrument().isFutureOption() && balance.getBalance() != 0)
                    return true;
        return MarginingHelper.containsFutureOptionOrders(getOrderBook().getWorkingOrders());
    }

    /**
     * Positive infinity, so any finite amount compares below it and a limit check against it never
     * triggers.
     */
    public static double getUnlimitedDTBP() {
        return Double.POSITIVE_INFINITY;
    }

    // ==================== account totals ===============

    public double getCash(CurrencyConverter converter) {
        // Result is expressed in the summary's currency; every amount below is converted into it.
        Currency target = summary.getCurrency();
        // These accounts take the summary's single cash figure, treated as USD, and skip the
        // per-currency balances and futures cash entirely.
        if (getAccountKey().isTDAGreenAccount())
            return converter.convert(Currency.USD, target, summary.getCash());
        // Sums every cash balance converted into the target currency; for example USD 100 plus EUR
        // 50 at a rate of 1.1 gives 155 in USD before futures cash is added.
        double cash = 0;
        for (CashBalance cb : summary.getCashBalances())
            cash += converter.convert(cb.getCurrency(), target, cb.getBalance());
        // add futures cash
        for (Position position : getPositionsBySystem(AccountSystem.TOS))
            cash += converter.convert(position.getCurrency(), target, position.getFuturesCashValue());
        // Futures cash from each TOS position has been added on top of the converted balances,
        // which is the difference from getCashBalance.
        return cash;
    }

    public double getCashBalance(CurrencyConverter converter) {
        // Same as getCash but without futures cash, so for the USD 100 plus EUR 50 example it
        // returns 155.
        Currency target = summary.getCurrency();
        if (getAccountKey().isTDAGreenAccount())
            return converter.convert(Currency.USD, target, summary.getCashBalance());
        double cash = 0;
        for (CashBalance cb : summary.getCashBalances())
            cash += converter.convert(cb.getCurrency(), target, cb.getBalance());
        return cash;
    }

    public double getFuturesCash(Instrument inst) {
        // Looks the symbol up in the TOS view only and gives 0 when the account holds no such
        // position.
        Position pos = getPosition(inst.getSymbol());
        return pos != null ? pos.getFuturesCashValue() : 0;
    }

    /**
     * Builds a new snapshot with a new identity and base currency while keeping this account's
     * summary data, running values, positions and order book. The identity must belong to the same
     * account ID or InvalidUsageException is thrown.
     */
    public Account getUpdatedAccount(AccountIdentity ai, Instrument currency) {
        if (ai.getAccountId() != summary.getAccountId())
            throw new InvalidUsageException("ai references different account");
        // Unlike the static update, this copies restrictions, trade offers, trade restrictions and
        // initial values as well.
        AccountSummary as = new AccountSummary.Builder(ai).
            setDayId(summary.getDayId()).
            setCashBalances(summary.getCashBalances()).
            setCurrencyInstrument(currency).
            setForexAccountData(new ForexAccountData(summary.getForexAccountData())).
            setMarginProfile(summary.getMarginProfile()).
            setFuturesMarginProfile(summary.getFuturesMarginProfile()).
            setOpenRestrictions(summary.getOpenRestrictions()).
            setOpenTradeOffers(summary.getOpenTradeOffers()).
            setOpenTradeRestrictions(summary.getOpenTradeRestrictions()).
            setInitialValues(summary.getInitialValues()).
            build();
        // The builder starts with fresh running values, so each value below is written explicitly
        // from the current summary; anything not listed here is left as the builder set it.
        CalculatedRunningValues runningValues = as.getCalculatedRunningValues();
        runningValues.setCashBalance(summary.getCashBalance());
        runningValues.setTotalCash(summary.getTotalCash());
        runningValues.setCommissionsDay(summary.getCalculatedRunningValues().getCommissionsDay());
        runningValues.setCommissionsYear(summary.getCalculatedRunningValues().getCommissionsYear());
        // Cash and futures cash are set together through a single setter call.
        runningValues.setCash(summary.getCash(), summary.getFuturesCash());
        runningValues.setOptionBP(summary.getOptionBP());
        runningValues.setRegularFuturesMargin(summary.getRegularFuturesMargin());
        runningValues.setFuturesMargin(summary.getFuturesMargin());
        runningValues.setDTBP(summary.getDTBP());
        runningValues.setNetLiq(summary.getNetLiq());
        // Shares the same position map and order book objects with this account rather than
        // rebuilding them.
        return new Account(as, order_book, systemPositions);
    }

    /**
     * Produces a Diff against a known version; the known version must be for this account ID or
     * InvalidUsageException is thrown.
     */
    @Deprecated
    public Diff createDiff(AccountVersion known) {
        if (known.getAccountId() != getAccountId())
            throw new InvalidUsageException("known references different account");
        return new Diff(this, known);
    }

    /**
     * Update message carrying a reset account; when built for the same trading day it holds only
     * an order-book diff, which getUpdatedAccount merges into the receiver's older order book.
     */
    public static class Diff implements Serializable {
        private static final long serialVersionUID = -5451833359213732345L;

        /**
         * Account to start from on the receiving side; its order book may be either complete or a
         * diff, depending on the day IDs seen at construction.
         */
        protected final Account account_reset;

        protected Diff(Account account_reset, AccountVersion known) {
            // Do not reset order book when day IDs are different.
            if (account_reset.getLastDayId() != known.getLastDayId()) {
                // do nothing, account_reset is OK now
            } else {
                // Account and order book are for the same day. Try to create diff for order book.
                OrderBook order_book_diff = account_reset.getOrderBook().createDiff(known.getVersion());
                // Identity comparison: createDiff returns the same book when it has no smaller
                // diff to offer, and then the account is kept as is.
                if (order_book_diff != account_reset.getOrderBook())  // create new reset
                    account_reset = new Account(account_reset.getSummary(), order_book_diff, account_reset.getSystemPositions());
            }
            // Assigned after the optional replacement so the field always holds the final reset
            // account.
            this.account_reset = account_reset;
        }

        /**
         * Read from the reset account, which has the same ID as the account the diff was built
         * from.
         */
        public int getAccountId() {
            return account_reset.getAccountId();
        }

        /**
         * Applies this diff to an older account. With no old account or a different last day ID
         * the reset account is returned whole; otherwise the old order book is updated with the
         * carried book. A non-null old account with a different account ID throws
         * InvalidUsageException.
         */
        public Account getUpdatedAccount(Account old_account, TimingContext timingContext) {
            if (old_account != null && old_account.getAccountId() != getAccountId())
                throw new InvalidUsageException("diff references different account");
            // Apply full or partial reset of trading data (when appropriate)
            Account result = account_reset;
            // The same-day test mirrors the constructor: only then can the carried book be a diff
            // that needs the old book as its base.
            if (old_account != null && result.getLastDayId() == old_account.getLastDayId()) {
                // Try to apply order book update
                OrderBook updated_order_book = old_account.getOrderBook().getUpdatedOrderBook(
                    result.getOrderBook(), timingContext);
                // Identity comparison again; an unchanged book means the reset account can be
                // returned without building another one.
                if (updated_order_book != result.getOrderBook())
                    result = new Account(result.getSummary(), updated_order_book, result.getSystemPositions());
            }
            return result;
        }

        @Override
        public String toString() {
            // Shows the account ID and the order book, which is the part that varies between a
            // full reset and a diff.
            return "Diff A#" + account_reset.getAccountId() + " " + account_reset.getOrderBook();
        }

    }

    // ==================== public methods ====================

    public double getMargin(CurrencyConverter currencyConverter) {
        // Sums TOS position margins converted into the account currency; forex positions in the
        // GFT view are not included, and an account with no TOS positions gives 0.0.
        double result = 0.0;
        for (Position position : getPositionsBySystem(AccountSystem.TOS))
            result += getSummary().convertToAccountCurrency(currencyConverter, position, position.getMargin());
        return result;
    }

    /**
     * Like getMargin but asks each position's current margining for its margin, passing the
     * coerced-strike calculator through.
     */
    public double getCurrentMargin(CurrencyConverter currencyConverter, CoercedStrikeCalculator coercedStrikeCalculator) {
        double result = 0.0;
        for (Position position : getPositionsBySystem(AccountSystem.TOS))
            result += getSummary().convertToAccountCurrency(currencyConverter, position,
                position.getCurrentMargining().getMargin(coercedStrikeCalculator));
        return result;
    }

    /**
     * Sum of per-position liquidation thresholds, converted the same way as margin;
     * getDollarsToLiquidation subtracts it from margin.
     */
    public double getLiquidationThreshold(CurrencyConverter currencyConverter) {
        double result = 0.0;
        for (Position position : getPositionsBySystem(AccountSystem.TOS))
            result += getSummary().convertToAccountCurrency(currencyConverter, position,
                position.getLiquidationThreshold());
        return result;
    }

    /**
     * Day and year P/L below are both summed only over TOS positions after conversion.
     */
    public double getPLDay(CurrencyConverter currencyConverter) {
        double result = 0.0;
        for (Position position : getPositionsBySystem(AccountSystem.TOS))
            result += getSummary().convertToAccountCurrency(currencyConverter, position, position.getPLDay());
        return result;
    }

    public double getPLYear(CurrencyConverter currencyConverter) {
        double result = 0.0;
        for (Position position : getPositionsBySystem(AccountSystem.TOS))
            result += getSummary().convertToAccountCurrency(currencyConverter, position, position.getPLYear());
        return result;
    }

    /**
     * Starts from the summary's cash figure as stored, without conversion, then adds each TOS
     * position's equity converted into the account currency.
     */
    public double getEquity(CurrencyConverter currencyConverter) {
        double result = getSummary().getCash();
        for (Position position : getPositionsBySystem(AccountSystem.TOS))
            result += getSummary().convertToAccountCurrency(currencyConverter, position, position.getEquity());
        return result;
    }

    /**
     * Adds the money market balance only when the account data block exists; otherwise equity is
     * returned alone.
     */
    public double getEquityWithMM(CurrencyConverter currencyConverter) {
        return getEquity(currencyConverter) +
                (summary.getTdaAccountData() != null ? summary.getTdaAccountData().getMoneyMarketBalance() : 0.0);
    }
    
    /**
     * Equity minus maintenance margin, where maintenance is margin minus liquidation threshold.
     * For example equity 10000, margin 3000 and threshold 1000 give maintenance 2000 and a result
     * of 8000.
     */
    public double getDollarsToLiquidation(CurrencyConverter currencyConverter) {
        // Margin and threshold are each summed separately over the TOS positions, so the positions
        // are walked twice here and once more in getEquity.
        double maintenance_margin = getMargin(currencyConverter) - getLiquidationThreshold(currencyConverter);
        return getEquity(currencyConverter) - maintenance_margin;
    }

    public String toString() {
        // The bracketed count is the size of the TOS map, so forex positions are not counted when
        // any exist.
        return summary.toString() + " [" + getPositions().size() + "] " + order_book;
    }

    /**
     * Collects every balance for the exact instrument across the ALL view, so forex positions are
     * searched as well; the result is a new list and is empty when nothing matches.
     */
    public List<Balance> getBalancesByInstrument(Instrument instrument) {
        List<Balance> result = new ArrayList<Balance>();
        Collection<Position> positions = getTotalAllPositions();
        String symbol = instrument.getUnderlyingSymbol();
        for (Position position : positions) {
            // Filtering by underlying symbol first skips positions that cannot hold the instrument
            // before their balances are walked.
            if (symbol.equals(position.getUnderlyingSymbol())) {
                List<Balance> balances = position.getAllBalances();
                for (Balance balance : balances) {
                    // Balances are matched by instrument equality, so other instruments on the
                    // same underlying are skipped.
                    if (instrument.equals(balance.getInstrument())) {
                        result.add(balance);
                    }
                }
            }
        }
        return result;
    }

    public AccountVersion getAccountVersion() {
        return getIdentity().getAccountVersion();
    }

    public Balance findBalance(Transfer transfer) {
        // Only the TOS view is searched, keyed by the transfer's underlying symbol.
        Position position = getPosition(AccountSystem.TOS, transfer.getUnderlyingSymbol());
        Balance balance = position == null ? null : position.findBalance(transfer.getInstrument());
        // When there is no position or no matching balance, a new balance carrying only the
        // instrument is returned; it is not added to any position.
        if (balance == null)
            return new Balance.Builder().setInstrument(transfer.getInstrument()).build();
        return balance;
    }

    /**
     * Returns true if instruments of any position balance, order leg or execution leg
     * of this account are detached.
     *
     * @return true if instruments of positions, orders, or executions are detached.
     *
     * @see Balance#isInstrumentDetached()
     * @see OrderLeg#isInstrumentDetached()
     * @see ExecutionLeg#isInstrumentDetached()
     */
    public boolean isAssociationsDetached() {
        // Short-circuits in order: positions, then orders, then executions; later groups are not
        // scanned once one reports a detached instrument.
        return positionInstrumentsDetached() ||
                orderInstrumentsDetached() ||
                executionInstrumentsDetached();
    }

    private boolean positionInstrumentsDetached() {
        // Uses the ALL view, so forex position balances are checked too.
        return getTotalAllPositions().stream()
                .flatMap(p -> p.getAllBalances().stream())
                .anyMatch(Balance::isInstrumentDetached);
    }

    private boolean orderInstrumentsDetached() {
        // Covers every order in the book, not only working orders.
        return getOrderBook().getAllOrders().stream()
                .flatMap(o -> o.getLegs().stream())
                .anyMatch(OrderLeg::isInstrumentDetached);
    }

    private boolean executionInstrumentsDetached() {
        return getOrderBook().getExecutions().stream()
                .flatMap(ex -> ex.getLegs().stream())
                .anyMatch(ExecutionLeg::isInstrumentDetached);
    }

    /**
     * Identity, ID, day ID and the many getters below read straight from the summary and add no
     * logic of their own.
     */
    public AccountIdentity getIdentity() {
        return getSummary().getIdentity();
    }

    /**
     * Always false here; the method is not final, so a subclass can return true.
     */
    public boolean isFake() {
        return false;
    }

    public AccountSummary getSummary() {
        return summary;
    }

    public int getAccountId() {
        return summary.getAccountId();
    }

    public int getLastDayId() {
        return summary.getLastDayId();
    }

    public MarginingMethod getMarginingMethod() {
        return getSummary().getMarginingMethod();
    }

    public MarginingMethod getForexMarginingMethod() {
        return getSummary().getForexMarginingMethod();
    }

    public MarginingMethod getFuturesMarginingMethod() {
        return getSummary().getFuturesMarginingMethod();
    }

    public MarginProfile getMarginProfile() {
        return getSummary().getMarginProfile();
    }

    public MarginProfile getMarginProfile(Instrument instrument) {
        return getSummary().getMarginProfile(instrument);
    }

    public FuturesMarginProfile getFuturesMarginProfile() {
        return getSummary().getFuturesMarginProfile();
    }

    public MarginProfile getMarginProfile(boolean isForexSymbol) {
        return getSummary().getMarginProfile(isForexSymbol);
    }

    public MarginProfile getMarginProfile(Position position) {
        return getSummary().getMarginProfile(position);
    }

    public int getMarginProfileId() {
        return getSummary().getMarginProfileId();
    }

    public int getFuturesMarginProfileId() {
        return getSummary().getFuturesMarginProfileId();
    }

    public double getMarginSubaccountBalance() {
        return getSummary().getMarginSubaccountBalance();
    }

    public String getName() {
        return getSummary().getName();
    }

    public double getNetLiq(int dayOffsetIndex) {
        return getSummary().getNetLiq(dayOffsetIndex);
    }
    
    public double getNetLiq(int index, CurrencyConverter converter, Currency target) {
        return getSummary().getNetLiq(index, converter, target);
    }

    public int getNetLiqCount() {
        return getSummary().getNetLiqCount();
    }

    public AccountOatsCode getOatsCode() {
        return getSummary().getOatsCode();
    }

    public String getOfficeCode() {
        return getSummary().getOfficeCode();
    }

    public Map<AccountRestriction, Long> getOpenRestrictions() {
        return getSummary().getOpenRestrictions();
    }

    public List<AccountTradeRestriction> getOpenTradeRestrictions() {
        return getSummary().getOpenTradeRestrictions();
    }

    public long getOpenTime() {
        return getSummary().getOpenTime();
    }

    public List<TradeOffer> getOpenTradeOffers() {
        return getSummary().getOpenTradeOffers();
    }

    public double getOptionBP() {
        return getSummary().getOptionBP();
    }

    public double getFuturesMargin() {
        return getSummary().getFuturesMargin();
    }

    public double getRegularFuturesMargin() {
        return getSummary().getRegularFuturesMargin();
    }

    public double getOvernightFuturesBP() {
        // Option buying power reduced by the gap between regular and current futures margin. For
        // example option BP 5000, regular 1200 and futures margin 800 give 5000 minus 400, so
        // 4600.
        return getOptionBP() - (getRegularFuturesMargin() - getFuturesMargin());
    }

    public OptionApprovalLevel getOptionLevel() {
        return getSummary().getOptionLevel();
    }

    public long getOvernightIsZeroTill() {
        return getSummary().getOvernightIsZeroTill();
    }

    public double getOvernightLiqFunds() {
        return getSummary().getOvernightLiqFunds();
    }

    public int getPropertiesVersion() {
        return getSummary().getPropertiesVersion();
    }


    public double getRBMMultiplier() {
        return getSummary().getRBMMultiplier();
    }

    public String getRepCode() {
        return getSummary().getRepCode();
    }

    public String getSecureAccountCode() {
        return getSummary().getSecureAccountCode();
    }

    public String getSecureForexAccount() {
        return getSummary().getSecureForexAccount();
    }

    public String getSecureGUIName() {
        return getSummary().getSecureGUIName();
    }

    public double getShortSubaccountBalance() {
        return getSummary().getShortSubaccountBalance();
    }

    public double getSMAValue() {
        return getSummary().getSMAValue();
    }

    public double getCashReceipts() {
        return getSummary().getCashReceipts();
    }
    
    public double getCashHold() {
        return getSummary().getCashHold();
    }

    public AccountKey getAccountKey() {
        return getSummary().getAccountKey();
    }

    public AccountProperties getAccountProperties() {
        return getSummary().getAccountProperties();
    }

    public Instrument getBaseCurrency() {
        return getSummary().getBaseCurrency();
    }

    public String getBaseCurrencySymbol() {
        return getSummary().getBaseCurrencySymbol();
    }

    public Billing getBilling() {
        return getSummary().getBilling();
    }

    public long getBillingId() {
        return getSummary().getBillingId();
    }

    public ExchangeFeeCalculator getExchangeFeeCalculator() {
        return getSummary().getExchangeFeeCalculator();
    }

    public double getBPAdjustment() {
        return getSummary().getBPAdjustment();
    }

    public CalculatedRunningValues getCalculatedRunningValues() {
        return getSummary().getCalculatedRunningValues();
    }

    public double getTotalCash() {
        return getSummary().getTotalCash();
    }

    public double getCash() {
        return getSummary().getCash();
    }

    public double getAvailableFundsForTradingWithMmf() {
        return getSummary().getAvailableFundsForTradingWithMmf();
    }

    public double getAvailableFundsForWithdrawalWithMmf() {
        return getSummary().getAvailableFundsForWithdrawalWithMmf();
    }

    public double getCashBalance() {
        return getSummary().getCashBalance();
    }

    /**
    * Returns the cash balance for the given currency.
    *
    * @param currency the currency to get balance for.
    * @return the cash balance for the given currency.
    */
    public CashBalance getCashBalance(Currency currency) {
        return getSummary().getCashBalance(currency);
    }

    public List<CashBalance> getCashBalances() {
        return getSummary().getCashBalances();
    }

    public double getCashSubaccountBalance() {
        return getSummary().getCashSubaccountBalance();
    }

    public ClearingCode getClearingCode(Composite<?> composite) {
        return getSummary().getClearingCode(composite);
    }

    public int getClearingDayId() {
        return getSummary().getClearingDayId();
    }

    public ClearingFirm getClearingFirm() {
        return getSummary().getClearingFirm();
    }

    public long getCloseTime() {
        return getSummary().getCloseTime();
    }

    public double getTotalCommissionsYTD() {
        // Each side is taken as 0 when NaN, so a missing value on one side does not turn the total
        // into NaN; NaN equity commissions plus 25 futures commissions gives 25.
        return replaceNaNWithZero(getEquityCommissionsYTD()) + replaceNaNWithZero(getFuturesCommissionsYTD());
    }

    private static double replaceNaNWithZero(double val) {
        return Double.isNaN(val) ? 0 : val;
    }

    public int getVersion() {
        return getSummary().getVersion();
    }

    public boolean hasAssignedForexAccount() {
        return getSummary().hasAssignedForexAccount();
    }

    public boolean hasAssignedFuturesAccount() {
        return getSummary().hasAssignedFuturesAccount();
    }

    public boolean hasDaytradingLimits() {
        return getSummary().hasDaytradingLimits();
    }

    public boolean hasForexAccount() {
        return getSummary().hasForexAccount();
    }

    public boolean hasFuturesOrFutureOptions() {
        return getSummary().hasFuturesOrFutureOptions();
    }

    public boolean hasFutureOptions() {
        return getSummary().hasFutureOptions();
    }

    public boolean hasNotEmptyForexAccount() {
        return getSummary().hasNotEmptyForexAccount();
    }

    public boolean isReferTo(AccountKey other) {
        return getAccountKey().isReferTo(other);
    }

    public boolean isPatternDayTrader() {
        return getIdentity().isPatternDayTrader();
    }

    public boolean isTDAOrangeAccount() {
        return getIdentity().isTDAOrangeAccount();
    }

    public boolean isTDAAccount() {
        return getIdentity().isTDAAccount();
    }

    public boolean isSOMSAccount() {
        return getSummary().getOms() == OrderManagementSystem.SOMS;
    }

    public boolean isTDATotalAccount() {
        // Only the aggregate account ID of -1 is checked; for that ID the account code must equal
        // one of the two localized total labels.
        if (getAccountId() == -1)
            return TOTAL_TDA.equals(getAccountCode()) || TOTAL_SCHW.equals(getAccountCode());
        return false;
    }

    /**
     * Also the test getCash and getCashBalance use, through the account key, to pick the
     * single-figure USD cash path.
     */
    public boolean isTDAGreenAccount() {
        return getIdentity().isTDAGreenAccount();
    }

    public boolean isNgOmsAccount() {
        return getSummary().isNgOmsAccount();
    }

    public boolean isVirtual() {
        return getSummary().isVirtual();
    }


    public Currency getCurrency() {
        return getSummary().getCurrency();
    }

    public Currency getCurrencyFor(MulticurrencyEntity entity) {
        return getSummary().getCurrencyFor(entity);
    }

    public int getDayId() {
        return getSummary().getDayId();
    }

    public int[] getDayTradesCount() {
        return getSummary().getDayTradesCount();
    }

    public double getDayTradingFactor() {
        return getSummary().getDayTradingFactor();
    }

    public double getDTBP() {
        return getSummary().getDTBP();
    }

    public double getDTBPRemaining() {
        return getSummary().getDTBPRemaining();
    }

    public long getDTBPTime() {
        return getSummary().getDTBPTime();
    }

    public ExchangeMembership[] getExchangeMemberships() {
        return getSummary().getExchangeMemberships();
    }

    public String getExchangeMembershipsString() {
        return getSummary().getExchangeMembershipsString();
    }

    public long getNgOmsAccountId() {
        return getSummary().getNgOmsAccountId();
    }

    public String getExternalData() {
        return getSummary().getExternalData();
    }

    public String getForexAccount() {
        return getSummary().getForexAccount();
    }

    public ForexAccountData getForexAccountData() {
        return getSummary().getForexAccountData();
    }

    public Instrument getForexBaseCurrency() {
        return getSummary().getForexBaseCurrency();
    }

    public long getForexBillingId() {
        return getSummary().getForexBillingId();
    }

    public Currency getForexCurrency() {
        return getSummary().getForexCurrency();
    }

    public int getForexMarginProfileId() {
        return getSummary().getForexMarginProfileId();
    }

    public int getForexRollDayId() {
        return getSummary().getForexRollDayId();
    }

    public int getFinancingDayId() {
        return getSummary().getFinancingDayId();
    }

    public ForexTradingType getForexTradingType() {
        return getSummary().getForexTradingType();
    }

    public double getForexUPLBalance() {
        return getSummary().getForexUPLBalance();
    }

    public int getForexVersion() {
        return getSummary().getForexVersion();
    }

    /**
     * Reaches through the summary's account version rather than through the identity as
     * getAccountVersion does.
     */
    public long getNgOmsVersion() {
        return getSummary().getAccountVersion().getNgOmsVersion();
    }

    public String getFuturesAccount() {
        return getSummary().getFuturesAccount();
    }

    public FuturesBilling getFuturesBilling() {
        return getSummary().getFuturesBilling();
    }

    public long getFuturesBillingId() {
        return getSummary().getFuturesBillingId();
    }

    public double getFuturesCash() {
        return getSummary().getFuturesCash();
    }

    public double getFuturesCashSweeped() {
        return getSummary().getFuturesCashSweeped();
    }

    public double getFuturesCommissionsYTD() {
        return getSummary().getFuturesCommissionsYTD();
    }

    public double getEquityCommissionsYTD() {
        return getSummary().getEquityCommissionsYTD();
    }

    public int getFuturesContractsLevel() {
        return getSummary().getFuturesContractsLevel();
    }

    public double getFuturesLimit() {
        return getSummary().getFuturesLimit();
    }

    public FuturesMargining getFuturesMargining() {
        return getSummary().getFuturesMargining();
    }

    public double getFuturesSubaccountBalance() {
        return getSummary().getFuturesSubaccountBalance();
    }

    public double getFuturesSweeps() {
        return getSummary().getFuturesSweeps();
    }

    public String getGUIName() {
        return getSummary().getGUIName();
    }

    public int getHistoricDayId() {
        return getSummary().getHistoricDayId();
    }

    public int getHistoricForexRollDayId() {
        return getSummary().getHistoricForexRollDayId();
    }

    public int getHistoricVersion() {
        return getSummary().getHistoricVersion();
    }

    public AccountInitialValues getInitialValues() {
        return getSummary().getInitialValues();
    }

    public double getInitialDTBP() {
        // Initial values may be absent, in which case initial day-trading buying power is reported
        // as 0.
        AccountInitialValues initialValues = getSummary().getInitialValues();
        return initialValues == null ? 0 : initialValues.getDTBP();
    }

    public double getIntradayLiqFunds() {
        return getSummary().getIntradayLiqFunds();
    }

    public AccountKind getKind() {
        return getSummary().getKind();
    }

    public AccountType getType() {
        return getSummary().getType();
    }

    public double getUnsettledCashBalance() {
        return getSummary().getUnsettledCashBalance();
    }

    public AccountStatus getStatus() {
        return getSummary().getStatus();
    }

    public double getStockBP() {
        return getSummary().getStockBP();
    }

    public StoredRunningValues getStoredRunningValues() {
        return getSummary().getStoredRunningValues();
    }

    public String getTDAAccountCode() {
        return getSummary().getTDAAccountCode();
    }

    public String getTDASecuritiesCommissionScheduleName() {
        return getSummary().getTDASecuritiesCommissionScheduleName();
    }

    public TDAAccountData getTdaAccountData() {
        return getSummary().getTdaAccountData();
    }

    public int getTotalDayTradesCount() {
        return getSummary().getTotalDayTradesCount();
    }

    public int getTotalFreeTradesCount() {
        return getSummary().getTotalFreeTradesCount();
    }

    public int getTradesPerMonthCount() {
        return getSummary().getTradesPerMonthCount();
    }

    public String getAccountCode() {
        return getSummary().getAccountCode();
    }

    public AccountDerivedProperties getAccountDerivedProperties() {
        return getSummary().getAccountDerivedProperties();
    }

    public boolean isPMBlockAccount() {
        return getSummary().isPMBlock();
    }

    public boolean isLiquidatingNow() {
        // True as soon as any order that has not reached a final state is flagged as an
        // auto-liquidation; finished auto-liquidation orders do not count.
        for (OrderData order : getOrderBook().getAllOrders()) {
            if (!order.isFinal() && order.isAutoLiquidation()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCryptoEligible() {
        return getSummary().isCryptoEligible();
    }

    // ==================== equals, hashCode overrides ====================
    @Override
    public int hashCode() {
        // Hash and equality use only the account key, so two snapshots of the same account with
        // different positions or order books are equal and hash alike.
        return getAccountKey().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Requires another Account, subclasses included; keys are compared with AccountKey.equals.
        return this == o || o instanceof Account && getAccountKey().equals(((Account)o).getAccountKey());
    }

    // ==================== AccountVisitor support ====================

    public void accept(@NotNull AccountVisitor visitor) {
        // Visits each position in the visitor's chosen scope before the account itself, so by the
        // time visit(this) runs the visitor has seen every position in that scope.
        for (Position position : getPositionsBySystem(visitor.getScope())) {
            position.accept(visitor);
        }
        visitor.visit(this);
    }

    /**
     * Deep copy made by serializing this account to a byte array and reading it back, so every
     * reachable object must be serializable. Transient state is not copied: the margin wrapper and
     * cross-position calculator come back null, and readObject creates an empty projected position
     * set. Stream or class errors are rethrown as IllegalStateException.
     */
    public final Account clone() {
        try {
            // The stream is held in memory only, so the copy costs time and memory in proportion
            // to the whole object graph.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            baos.flush();
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (Account) ois.readObject();
        } catch (ClassNotFoundException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    //=====================================Projected positions====================================
    private transient IndexedSet<String, ProjectedPosition> projectedPositionSet =
        IndexedSet.create((IndexerFunction<String, ProjectedPosition> & Serializable) ProjectedPosition::getKey);

    /**
     * Field initializers do not run during deserialization, so without this step the transient
     * projected set would be null in any deserialized or cloned account and the projected position
     * methods would fail.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the non-transient fields first; the projected set is then rebuilt empty, so
        // projected positions from before serialization are gone.
        in.defaultReadObject();
        // Uses the same key function as the field initializer, so lookups behave the same in fresh
        // and deserialized accounts.
        projectedPositionSet =
            IndexedSet.create((IndexerFunction<String, ProjectedPosition> & Serializable) ProjectedPosition::getKey);
    }

    public ProjectedPosition getProjectedPosition(Instrument instrument, RoutingRulePositionType type) {
        // Builds the lookup key from the instrument's symbol and the position type and finds it in
        // the set, which is indexed by each stored position's getKey.
        return projectedPositionSet.getByKey(ProjectedPosition.getKey(instrument.getSymbol(), type));
    }

    public void addProjectedPosition(ProjectedPosition position) {
        // Adds to the per-instance set, which is not serialized; projected positions must be added
        // again after a clone.
        projectedPositionSet.add(position);
    }

    public void clearProjectedPositions() {
        // Empties the set for this instance only; other Account objects each have their own set.
        projectedPositionSet.clear();
    }
}
