/*
 * Keeps the list of forex statement rows for one account over a range of server days, loading the
 * data from the server in pieces. setPeriod and setAccount move the range or the account;
 * requestStatement sends an asynchronous request, and each reply is merged into the cached
 * initialData, rates are subscribed and showStatements rebuilds the entity list. The account,
 * financing and conversion-rate agents call back into this model to reload or redraw. startDayId,
 * endDayId, initialData and timing are shared by every step, and day ids are always computed with
 * the latest timing.
 */
package com.fenvetro.tos.ui.user.accntstmt.forex;

import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.forex.statement.ForexStatement;
import com.fenvetro.tos.data.forex.statement.FxBalanceCorrection;
import com.fenvetro.tos.data.forex.statement.FxStatementBalance;
import com.fenvetro.tos.data.forex.statement.FxStatementType;
import com.fenvetro.tos.data.forex.statement.FxStatementsBuilder;
import com.fenvetro.tos.data.forex.statement.FxStatementsInitialData;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.FxStatementDescriptor;
import com.fenvetro.tos.multicurrency.CachingCurrencyConverter;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.accntstmt.AccountCashBalanceModel;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceFilterItem;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceFilterModel;
import com.fenvetro.tos.ui.user.centrals.ConversionRateAgent;
import com.fenvetro.tos.ui.user.centrals.ConversionRateListener;
import com.fenvetro.tos.ui.user.centrals.accounts.AbstractAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.forex.financing.FinancingDataAgent;
import com.fenvetro.tos.ui.user.centrals.forex.financing.FinancingDataListener;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.BaseValidationUtils;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model for Forex Balances.
 */
@NonNls
public class ForexCashBalanceModel implements AccountCashBalanceModel, ConversionRateListener, AccountListener,
        FinancingDataListener {

    private static final Logging log = Logging.getLogging(ForexCashBalanceModel.class);

    /**
     * Read once from a JVM system property; it only matters when both filter flags are on in
     * getFxStatementTypes.
     */
    private static final boolean SHOW_ALL_DEBUG_MODE = Boolean.getBoolean("debug.fxcashbalance.show.all");
    /**
     * A year-month-day value passed to getByYmd; setPeriod rejects any period that starts before
     * that day.
     */
    private static final int BOUNDARY_DATE = 20080601;
    private static final String FOREX_ACCOUNT_UNDEFINED = "";
    /**
     * requestStatement does nothing while version still holds this value, so no request goes out
     * until collectForexAccountData has stored a version.
     */
    private static final int VERSION_UNDEFINED = Integer.MIN_VALUE;
    /**
     * Delay in milliseconds, one minute, used to batch conversion-rate updates into a single
     * rebuild.
     */
    private static final int REFRESH_INTERVAL = 60 * 1000;

    private static final Node<Boolean> SHOW_ROLLOVERS = Node.ofBoolean("SHOW_ROLLOVERS");
    private static final Node<Boolean> SHOW_CONVERSIONS = Node.ofBoolean("SHOW_CONVERSIONS");

    private final ContextDescriptor cd;
    private final ArrayEntityList<ForexStatementEntity> entities;
    private final ForexCashBalanceModel.Listener listener;

    private final FinancingDataAgent financingDataAgent;
    private final ConversionRateAgent conversionRateAgent;

    private final CurrencyConverter currencyConverter;
    @NotNull
    private List<FxStatementType> fxStatementTypes;

    private Timing timing;
    private int startDayId;
    /**
     * Until setPeriod runs, the range is open-ended from today, so an account switched in first is
     * requested from today onward.
     */
    private int endDayId = Integer.MAX_VALUE;
    private Currency baseCurrency;

    /**
     * Cached server data for the current range; null means nothing is loaded, and its start and
     * end day ids are kept equal to startDayId and endDayId.
     */
    private FxStatementsInitialData initialData;

    private int accountId;
    private int version = VERSION_UNDEFINED;
    private int historicVersion = VERSION_UNDEFINED;
    private long ngOmsVersion = VERSION_UNDEFINED;
    private String forexAccount = FOREX_ACCOUNT_UNDEFINED;

    private FinancingProfile financingProfile;

    private boolean showRolloverOrders;
    private boolean showConversationOrders;

    private Timer refreshTimer;

    public ForexCashBalanceModel(@NotNull ContextDescriptor cd, @NotNull ArrayEntityList<ForexStatementEntity> entities,
            @NotNull ForexCashBalanceModel.Listener listener) {
        this(cd, entities, listener, CurrencyConverterProperty.getCurrencyConverter(cd));
    }

    /**
     * Takes the converter as a parameter so it can be supplied directly; the public constructor
     * reads it from the context.
     */
    ForexCashBalanceModel(@NotNull ContextDescriptor cd, @NotNull ArrayEntityList<ForexStatementEntity> entities,
            @NotNull ForexCashBalanceModel.Listener listener, @NotNull CurrencyConverter currencyConverter) {
        this.cd = cd;
        this.entities = entities;
        this.listener = listener;
        this.currencyConverter = currencyConverter;

        this.timing = TimeDef.SERVER;
        startDayId = timing.today().day_id;

        // The lambda reads the accountId field at match time, so the agent follows whatever
        // account is current, and an unset id of 0 or less never matches.
        AbstractAccountAgent accountAgent = new SingleAccountAgent(
                this.cd, account -> account.getAccountId() == accountId && account.getAccountId() > 0);
        accountAgent.setListener(this);

        this.financingDataAgent = new FinancingDataAgent(this.cd);
        this.financingDataAgent.setListener(this);

        this.conversionRateAgent = new ConversionRateAgent(this.cd);
        this.conversionRateAgent.setListener(this);

        this.fxStatementTypes = getFxStatementTypes();
    }

    @Override
    public void setPeriod(@NotNull Date sinceDate, @NotNull Date toDate) {
        int newStartDayId = getDayId(sinceDate.getTime());
        // true means the period is invalid (see Listener.periodChanged). Its rows are none: the
        // cached ones of the previous period go, and the empty range kept (start after end) sends
        // no request until a valid period, which it never overlaps, is fetched whole.
        boolean periodChanged = newStartDayId < timing.getByYmd(BOUNDARY_DATE).day_id;
        listener.periodChanged(periodChanged);
        if (periodChanged) {
            startDayId = newStartDayId;
            endDayId = newStartDayId - 1;
            clearValues();
            return;
        }

        int prevStartDayId = startDayId;
        int prevEndDayId = endDayId;

        startDayId = newStartDayId;
        endDayId = getDayId(toDate.getTime());

        // Trims the cache to the new range and redraws before any fetch, so only missing days need
        // to come from the server.
        boolean outdatedCorrectionsAppeared = keepValues(startDayId, endDayId);

        // A range inside the old one is served from the cache; it is fetched again in full only
        // when keepValues dropped corrections.
        if (startDayId >= prevStartDayId && endDayId <= prevEndDayId) {
            if (outdatedCorrectionsAppeared)
                requestStatement(startDayId, endDayId);
        } else if (endDayId >= prevStartDayId && startDayId <= prevEndDayId) {
            if (startDayId < prevStartDayId)
                requestStatement(startDayId, prevStartDayId - 1);
            if (endDayId > prevEndDayId)
                requestStatement(prevEndDayId + 1, endDayId);
        } else {
            // No overlap: keepValues has already cleared the cache, so the whole range is
            // requested.
            requestStatement(startDayId, endDayId);
        }
    }

    @Override
    public void setAccount(@Nullable Account account) {
        if (account == null) {
            return;
        }
        // A change of either the account id or its forex account string counts as a switch; a null
        // account is ignored.
        if (accountId != account.getAccountId() || !forexAccount.equals(account.getForexAccount())) {
            accountId = account.getAccountId();
            switchForexAccount(account);
        }
    }

    @Override
    public void nonHardUpdate() {
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Only hard resets for the current, positive account id are handled.
        if (account.getAccountId() != accountId || account.getAccountId() <= 0 ||
                !hardReset)
            return;
        if (!forexAccount.equals(account.getForexAccount()))
            switchForexAccount(account);
        else if (isForexAccountDefined()) {
            // A newer historic and forex version reloads the whole range; a newer forex version
            // alone reloads from the account's last day id to the range end, and only if the range
            // reaches that day; a newer NG OMS version reloads the whole range.
            if (account.getHistoricVersion() > historicVersion && account.getForexVersion() > version)
                requestStatement(startDayId, endDayId);
            else if (account.getForexVersion() > version && endDayId >= account.getLastDayId())
                requestStatement(account.getLastDayId(), endDayId);
            else if (account.isNgOmsAccount() && account.getNgOmsVersion() > ngOmsVersion)
                requestStatement(startDayId, endDayId);
            // Stores the new versions so the next event compares against them instead of
            // triggering the same reload again.
            collectForexAccountData(account);
        }
    }

    @Override
    public void financingDataReceived(int dayId) {
        // profile changes are handled in profilesUpdated
    }

    @Override
    public void profilesUpdated() {
        // The agent is given the current profile and returns the one to use; the rows are then
        // rebuilt with it.
        financingProfile = financingDataAgent.getProfile(financingProfile);
        showStatements();
    }

    @Override
    public void conversionRateUpdated(Set<ConversionRate> updated) {
        // The first update schedules one rebuild a minute later, and updates arriving meanwhile
        // are absorbed: updates at 0s, 10s and 50s give one rebuild at 60s.
        if (refreshTimer == null) {
            refreshTimer = Threads.invokeLater(REFRESH_INTERVAL, e -> {
                refreshTimer = null;
                showStatements();
            });
        }
    }

    public void updateFilter(boolean showRolloverOrders, boolean showConversationOrders) {
        // Rebuilds only when a flag really changes; no server request is needed because only the
        // statement types differ.
        if (this.showRolloverOrders != showRolloverOrders || this.showConversationOrders != showConversationOrders) {
            this.showRolloverOrders = showRolloverOrders;
            this.showConversationOrders = showConversationOrders;
            this.fxStatementTypes = getFxStatementTypes();
            showStatements();
        }
    }

    /**
     * Only adds selections for flags that are set; it never deselects an item already in the
     * model.
     */
    public static void loadFilterConfiguration(@NotNull BalanceFilterModel model, @NotNull Preferences node) {
        if (node.get(SHOW_ROLLOVERS)) {
            model.addSelectedItem(BalanceFilterItem.FX_ROLLOVER_ORDERS);
        }
        if (node.get(SHOW_CONVERSIONS)) {
            model.addSelectedItem(BalanceFilterItem.FX_CONVERSION_ORDERS);
        }
    }

    private boolean isForexAccountDefined() {
        return accountId > 0 && !FOREX_ACCOUNT_UNDEFINED.equals(forexAccount);
    }

    private void switchForexAccount(@NotNull Account account) {
        // The listener learns availability before any data changes; a forex account gets its data
        // recorded and the whole current range requested, any other account clears the rows.
        boolean isForexAccount = account.getAccountId() > 0 && account.hasForexAccount();
        listener.availabilityChanged(isForexAccount);
        if (isForexAccount) {
            forexAccount = account.getForexAccount();
            collectForexAccountData(account);
            requestStatement(startDayId, endDayId);
        } else {
            forexAccount = FOREX_ACCOUNT_UNDEFINED;
            clearValues();
        }
    }

    private void collectForexAccountData(@NotNull Account account) {
        version = account.getForexVersion();
        historicVersion = account.getHistoricVersion();
        ngOmsVersion = account.getNgOmsVersion();
        baseCurrency = account.getForexCurrency();
        financingProfile = account.getSummary().getFinancingProfile();
    }

    private void requestStatement(int fromDayId, int toDayId) {
        // Nothing is sent without a positive account id, a known version and a non-empty range;
        // the empty range left by an invalid period ends here.
        if (accountId <= 0 || version == VERSION_UNDEFINED || fromDayId > toDayId) {
            return;
        }

        final AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
        // The request is built from the current account summary, so virtual summaries or an id of
        // -1 send nothing.
        if (as == null || as.isVirtual() || as.getAccountId() == -1) {
            return;
        }

        // NG OMS accounts need their own permission before statements may be requested.
        if (as.isNgOmsAccount() && !UserPassportProperty.isAllowed(cd, FeaturePermission.NGOMS_FOREX_STATEMENTS)) {
            return;
        }

        log.debug("from: " + timing.getById(fromDayId) + " to: " + timing.getById(toDayId) + ", account: " +
                BaseValidationUtils.mask(as.getAccountCode()));

        final AccountVersion av = as.getAccountVersion();
        // The version sent is the summary's version with its key converted to an AccountKey; its
        // account id is checked again when the reply arrives.
        final AccountVersion toSend = new AccountVersion(AccountKey.toAccountKey(av.getAccountKey()), av);
        final BeanMethod method = as.isNgOmsAccount()
                ? FxStatementDescriptor.GET_NGOMS_FOREX_STATEMENTS_INITIAL_DATA
                : FxStatementDescriptor.GET_FOREX_STATEMENTS_INITIAL_DATA;

        // The reply arrives asynchronously; errors are logged and passed to the listener, and
        // nothing cached changes.
        Request.<FxStatementsInitialData>send(cd, method, new Object[]{toSend, fromDayId, toDayId}).whenComplete((statement, error) -> {
            if (error != null) {
                log.error(method.getMethodName(), error);
                listener.requestFailed(error);
                return;
            }

            // the account was switched while the request was in progress
            if (toSend.getAccountId() != accountId) {
                return;
            }

            mergeInitialData(statement, fromDayId, toDayId);
            subscribeForRates();
            showStatements();
        });
    }

    private void mergeInitialData(FxStatementsInitialData newData, int requestStartDayId, int requestEndDayId) {
        // Day ids are from now on computed in the server's time zone given by the reply, which the
        // range checks below rely on.
        timing = new Timing(TimeZone.getTimeZone(newData.getServerTimeZoneId()));
        List<FxBalanceCorrection> result = new ArrayList<>();
        // Cached corrections outside the requested span are kept, because the reply replaces only
        // the days it covers.
        if (initialData != null) {
            for (FxBalanceCorrection correction : initialData.getCorrections()) {
                int dayId = getDayId(correction.getTime());
                if (dayId < requestStartDayId || dayId > requestEndDayId) {
                    result.add(correction);
                }
            }
        }

        for (FxBalanceCorrection correction : newData.getCorrections()) {
            int dayId = getDayId(correction.getTime());
            // New corrections are limited to the current range, not the request span, and
            // duplicates already kept by equals are skipped.
            if (dayId >= startDayId && dayId <= endDayId && !result.contains(correction)) {
                result.add(correction);
            }
        }

        result.sort(FxBalanceCorrection.REVERSE_COMPARATOR);

        double commissionsYear;
        List<FxStatementBalance> initialBalances;
        // Initial balances belong to the end of the range: they come from the reply only when its
        // span reaches endDayId, otherwise the cached ones stay. With range 5..25, the reply for
        // 5..9 keeps the cached balances and the reply for 21..25 supplies new ones.
        if (requestEndDayId < endDayId && initialData != null) {
            initialBalances = initialData.getInitialBalances();
            commissionsYear = initialData.getCommissionsYear();
        } else {
            initialBalances = newData.getInitialBalances();
            commissionsYear = newData.getCommissionsYear();
        }

        // The new cache covers the whole current range, with the roll day and zone taken from the
        // latest reply.
        initialData = new FxStatementsInitialData(startDayId, endDayId, newData.getRollDayId(),
                newData.getServerTimeZoneId(), commissionsYear, result, initialBalances);
    }

    @NotNull
    private List<ForexStatementEntity> buildStatements(List<FxStatementType> types) {
        // A new caching wrapper is made for each build, so cached conversions last only for one
        // rebuild.
        FxStatementsBuilder builder = new FxStatementsBuilder(initialData, baseCurrency, financingProfile,
                new CachingCurrencyConverter(currencyConverter));
        List<ForexStatement> statements = builder.build(types);
        return statements.stream()
                .map(ForexStatementEntity::new)
                .collect(Collectors.toList());
    }

    /**
     * Scans the rows for the balance row on the given day; keepValues uses it and needs that row
     * to be present, otherwise this throws.
     */
    private ForexStatementEntity findStatementOnDayId(int dayId) {
        for (ForexStatementEntity entity : entities) {
            ForexStatement statement = entity.getStatement();
            int statementDayId = timing.getByTime(statement.getTime()).day_id;
            if (statementDayId == dayId && statement.isBalance()) {
                return entity;
            }
        }

        throw new IllegalStateException("Balance list must be found");
    }

    private void clearValues() {
        initialData = null;
        entities.setEntities(Collections.emptyList());
    }

    /**
     * Narrows the cache to a new range that overlaps it and reports whether any cached correction
     * fell outside. With cache 10..20 and new range 12..18, corrections on days 10, 11, 19 and 20
     * are dropped, the method returns true, and balances come from the balance row on day 19.
     */
    private boolean keepValues(int fromDayId, int toDayId) {
        boolean outdatedCorrectionsFound = false;
        if (initialData == null)
            return false;
        if (fromDayId <= initialData.getEndDayId() && toDayId >= initialData.getStartDayId()) {
            List<FxBalanceCorrection> corrections = new ArrayList<>();
            for (FxBalanceCorrection correction : initialData.getCorrections()) {
                int dayId = getDayId(correction.getTime());
                if (dayId < fromDayId || dayId > toDayId) {
                    outdatedCorrectionsFound = true;
                } else {
                    corrections.add(correction);
                }
            }

            double commissionsYear;
            List<FxStatementBalance> initialBalances;
            // When the new end is earlier, the balances at the end of the new range are those
            // shown on the following day's balance row.
            if (toDayId < initialData.getEndDayId()) {
                ForexStatementEntity entity = findStatementOnDayId(toDayId + 1);
                ForexStatement statement = entity.getStatement();
                commissionsYear = statement.getCommissionsYear();
                initialBalances = statement.getBalances();
            } else {
                commissionsYear = initialData.getCommissionsYear();
                initialBalances = initialData.getInitialBalances();
            }

            initialData = new FxStatementsInitialData(fromDayId, toDayId, initialData.getRollDayId(),
                    initialData.getServerTimeZoneId(), commissionsYear, corrections, initialBalances);
            showStatements();
        } else {
            // No overlap leaves nothing reusable, so the rows are cleared and false is returned.
            clearValues();
        }

        return outdatedCorrectionsFound;
    }

    private void showStatements() {
        if (initialData == null) {
            clearValues();
        } else {
            entities.setEntities(buildStatements(fxStatementTypes));
        }
    }

    @NotNull
    private List<FxStatementType> getFxStatementTypes() {
        // The two filter flags choose among four type lists; with both flags on and the debug
        // property set, an empty list is passed to the builder.
        if (!showRolloverOrders && !showConversationOrders) {
            return Arrays.asList(
                    FxStatementType.ALL_SETTLEMENT,
                    FxStatementType.ROLL_CLOSE_OPEN,
                    FxStatementType.LIQUIDATION);

        } else if (!showRolloverOrders) {
            return Arrays.asList(
                    FxStatementType.SETTLEMENT_PLR,
                    FxStatementType.ROLL_CLOSE_OPEN,
                    FxStatementType.LIQUIDATION);
        } else if (!showConversationOrders) {
            return Arrays.asList(
                    FxStatementType.ALL_SETTLEMENT,
                    FxStatementType.LIQUIDATION);
        } else if (!SHOW_ALL_DEBUG_MODE) {
            return Arrays.asList(
                    FxStatementType.SETTLEMENT_PLR,
                    FxStatementType.LIQUIDATION);
        } else {
            return Collections.emptyList();
        }
    }

    private void subscribeForRates() {
        // Collects a pair with the base currency for each correction or balance whose base value
        // is NaN; setSubscription then replaces the previous set.
        Set<ConversionRate> ratesSubscription = new HashSet<>();
        for (FxBalanceCorrection correction : initialData.getCorrections()) {
            if (Double.isNaN(correction.getActualRate())) {
                conversionRateAgent.addRateToSubscription(ratesSubscription, correction.getCurrency(), baseCurrency);
            }
        }

        for (FxStatementBalance balance : initialData.getInitialBalances()) {
            // have to subscribe for rate if any of the base currency values is NaN
            if (Double.isNaN(balance.getBalanceBaseCurrency()) || Double.isNaN(balance.getUnrealizedBaseCurrency())) {
                conversionRateAgent.addRateToSubscription(ratesSubscription, balance.getCurrency(), baseCurrency);
            }
        }

        conversionRateAgent.setSubscription(ratesSubscription);
    }

    /**
     * Depends on the current timing, which each reply may change to the server's zone.
     */
    private int getDayId(long time) {
        return timing.getByTime(time).day_id;
    }

    public interface Listener {
        void availabilityChanged(boolean available);

        /**
         * invalid is true when the chosen period starts before the boundary day and no rows can be
         * shown.
         */
        void periodChanged(boolean invalid);

        void requestFailed(@NotNull Throwable error);
    }
}
