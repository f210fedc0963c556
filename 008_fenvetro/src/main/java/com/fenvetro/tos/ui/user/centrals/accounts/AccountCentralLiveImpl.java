/*
 * Keeps this connection's trading accounts current. At construction it requests the user's account
 * summaries. It then loads full accounts on demand and applies version deltas from the server,
 * asking for them on push messages, billing or margin-profile cache changes, reconnects and a
 * randomized timer per account. Each cached account is also written into the shared account
 * summary map and indexed by instrument id or symbol, so quote and conversion-rate updates can be
 * traced to the accounts they touch and queued on the calculator thread. A synthetic total account
 * with id -1 aggregates the visible accounts. Portfolio-margin block accounts are rebuilt from
 * member groups fetched from the server.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.rbm.RBMParameters;
import com.fenvetro.tos.accounts.AdjustDemoAccountInfo;
import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.clientbase.util.ClientErrorHandler;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountDiff;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountPacked;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.PMBlockAccount;
import com.fenvetro.tos.data.PMBlockAccountSummary;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.TDAResultFactory;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.mrp.MarginProfileOverride;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.data.mrp.REGTSpecialRule;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;
import com.fenvetro.tos.data.orderbookaccessor.OrderBookAccessorFactory;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.AccountFilter;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.AccountMessage;
import com.fenvetro.tos.messages.AccountMessageBase;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.messages.MarginProfileMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.AccountSummaryUpdatedNotificationKey;
import com.fenvetro.tos.ui.user.DesktopStandaloneProperty;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListAlwaysFireProperty;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListProperty;
import com.fenvetro.tos.ui.user.centrals.CacheSubscription;
import com.fenvetro.tos.ui.user.centrals.ConfigurationCentral;
import com.fenvetro.tos.ui.user.centrals.ConversionRateListener;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.SymbolsListener;
import com.fenvetro.tos.ui.user.centrals.coordinate.ServerCoordinateProperty;
import com.fenvetro.tos.ui.user.centrals.forex.financing.FinancingDataListener;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.margin.MarginParametersListener;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.RBMParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SPANParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SyncUserProperties;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.DetachedFrameProperty;
import com.fenvetro.tos.ui.user.util.QuitSupport;
import com.fenvetro.tos.util.PMBlockAccountHelper;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.ValidationUtils;
import com.fenvetro.util.IntHashSet;
import com.fenvetro.util.IntSet;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongIterator;
import com.fenvetro.util.LongMap;
import com.fenvetro.util.LongSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * The <code>AccountCentralLiveImpl</code> class is an implementation of
 * {@link AccountCentral} which receives updates over network, and maintains
 * up-to-date accounts.
 */
public class AccountCentralLiveImpl extends AccountCentral implements PropertyListener,
    RequestListener<Request>, ConversionRateListener, SymbolsListener,
    FinancingDataListener, InstrumentListener, MarginParametersListener, FullQuoteListener
{
    private static final String REQUEST_NOT_PERFORMED = LocalizerHook.getString_u(
        "clientbase.centrals.accounts.AccountCentralLiveImpl.YourRequestWasNotPerformed", "Your request was not performed. ");

    /**
     * Shown at most once per instance, and only in desktop standalone mode, when the summary
     * lookup for the current user returns an empty collection.
     */
    private static final String NO_ACCOUNTS_ASSIGNED = LocalizerHook.getString_u(
        "clientbase.centrals.accounts.AccountCentralLiveImpl.NoAccountsAssigned", "There are no accounts assigned to current user.");

    /**
     * Added to the quit messages when the current account still has working orders at the moment
     * the quit state fires.
     */
    private static final String WORKING_ORDERS = LocalizerHook.getString_u(
        "clientbase.centrals.accounts.AccountCentralLiveImpl.WorkingOrders", "You currently have working orders.");

    /** Mapping: instrument id --> account id --> account. */
    private final LongHashMap<LongHashMap<Account>> accountsById = new LongHashMap<>();

    /** Mapping: instrument symbol --> account id --> account. */
    private final Map<String,LongHashMap<Account>> accountsBySymbol = new HashMap<>();

    /**
     * One single-shot refresh timer per account id. restartTimer puts a new timer and stops the
     * one it replaces. restartTimer and dropAllTimers synchronize on this map.
     */
    private final LongMap<Timer> timers = new LongHashMap<>();

    /**
     * Carries account and margin-profile topic messages plus cache-change messages into
     * onMessageReceived and the cache subscription callbacks. Its topic set is replaced as a whole
     * in resubscribeNow.
     */
    private final MessageAgent messageAgent;

    /**
     * Latch set on the first warning, so later empty summary results stay silent.
     */
    private boolean noAccountsWarningShown;

    /**
     * Sends GET_ACCOUNT_DELTA requests keyed by the wanted version. The anonymous subclass in the
     * constructor rebuilds each follow-up request from the history's wanted and awaited versions.
     */
    private final SingleRequest accountDeltaRequest;

    /**
     * Master account id mapped to the ids of its portfolio-margin members, filled by
     * PMGroupsRequestListener. An empty set records a null server result. The whole map is cleared
     * when the institutional accounts cache changes, which forces the groups to be requested
     * again.
     */
    private final Map<Integer, IntSet> pmGroups = new HashMap<>();
    private final PMGroupsRequestListener pmGroupsRequestListener = new PMGroupsRequestListener();
    private final OrderActivationPriceUpdater orderActivationPriceUpdater;
    /**
     * Receives every recalculation request from recalculateAndFireHard and
     * recalculateAndFireLater, with this object passed as the last argument.
     */
    private final LiveAccountCalculatorThread calculatorThread;

    /**
     * Full Account objects by id, including the total account -1 once it has been cached. Pruned
     * against the summary map when that property changes.
     */
    protected final AccountCache cache = new AccountCache();
    /**
     * Stops duplicate GET_ACCOUNT_PACKED requests for an account whose previous packed request has
     * not yet completed.
     */
    private final RequestLimiter limiter = new RequestLimiter();

    public AccountCentralLiveImpl(ContextDescriptor cd, LiveAccountCalculatorThread calculatorThread) {
        super(cd);
        this.calculatorThread = calculatorThread;
        messageAgent = new MessageAgent(cd);
        // Subscribes to the institutional accounts cache and the three billing caches described in
        // prepareCacheSubscription.
        messageAgent.setCacheSubscription(prepareCacheSubscription());
        messageAgent.setListener(this::onMessageReceived);
        InstrumentAgent instrumentAgent = new InstrumentAgent(cd);

        // Every property below is dispatched to propertyFired, which branches on the key.
        cd.addListener(GlobalParametersProperty.KEY, this);
        cd.addListener(QuitSupport.QUIT_STATE, this);
        cd.addListener(DetachedFrameProperty.DETACHED_FRAME_ANCHOR, this);
        cd.addListener(UserProperties.KEY, this);
        cd.addListener(SyncUserProperties.LOADING_KEY, this);
        cd.addListener(AccountSummaryMapProperty.KEY, this);
        cd.addListener(CurrentAccountProperty.KEY, this);
        cd.addListener(RBMParametersProperty.KEY, this);
        cd.addListener(SPANParametersProperty.KEY, this);
        cd.addListener(DisplayCurrencyProperty.KEY, this);
        cd.addListener(UserPassportProperty.KEY, this);
        cd.addListener(ConnectionStatus.KEY, this);
        cd.addListener(ServerCoordinateProperty.KEY, this);

        // The agents from the base class all call back into this object. Margin overrides and the
        // two special-rule agents use dedicated method references instead of interface callbacks.
        instrumentAgent.setListener(this);
        fullQuoteAgent.setListener(this);
        convRateAgent.setListener(this);
        marginOverridesAgent.setListener(this::marginOverridesUpdated);
        marginPMSpecialRulesAgent.setListener(this::pmSpecialRuleUpdated);
        marginRegTSpecialRulesAgent.setListener(this::regtSpecialRuleUpdated);
        marginParametersAgent.setListener(this);
        futuresMarginAgent.setListener(this);
        marginableSymbolsAgent.setListener(this);
        freeEtfSymbolsMarginableAgent.setListener(this);
        financingDataAgent.setListener(this);
        // The updater reports an account id, and orderActivationPriceChanged re-caches that
        // account with updated activation prices.
        orderActivationPriceUpdater = new OrderActivationPriceUpdater(cd, this::orderActivationPriceChanged);

        // Overrides scheduleNext so the queued follow-up request is rebuilt from history.wanted
        // and history.awaited instead of reusing the request that was passed to send.
        accountDeltaRequest = new SingleRequest(this) {
            @Override
            protected void scheduleNext(RequestHistory history) {
                history.setLatest(history.wanted, new Request(this, cd,
                    AccountManagementDescriptor.GET_ACCOUNT_DELTA, new Object[] { history.wanted, history.awaited }));
                super.scheduleNext(history);
            }
        };

        // Initial load: asks for every summary the current user may view. requestCompleted turns
        // the result into the account summary map, and the rest of the startup flow follows from
        // that property change.
        new Request(this, cd, AccountManagementDescriptor.FIND_ACCOUNT_SUMMARIES_BY_USER,
            new Object[] {
                CurrentUserProperty.KEY.getUserKey(cd),
                AccountPermission.VIEW
            }).setListener(this).send();
    }

    /**
     * Four cache subscriptions. Any institutional accounts change clears the PM groups and
     * rebuilds block accounts. The three billing caches share onMarginAttributesChanged, which
     * branches on the message's cache id.
     */
    @NotNull
    private List<CacheSubscription> prepareCacheSubscription() {
        return Arrays.asList(
            new CacheSubscription("InstitutionalAccounts", message -> onInstitutionalAccountChanged()),
            new CacheSubscription("BillingCache", this::onMarginAttributesChanged),
            new CacheSubscription("FuturesBillingCache", this::onMarginAttributesChanged),
            new CacheSubscription("ForexBillingCache", this::onMarginAttributesChanged)
        );
    }

    /**
     * Used after reconnecting. Every cached real account asks for the delta from its cached
     * version to the latest version for its key, and its timer is restarted so the periodic
     * refresh does not follow straight after. Null entries and the total account -1 are skipped
     * because the total account has no server-side version.
     */
    private void requestDeltasForAllAccounts() {
        for (Account account : cache.getAccounts()) {
            if (account == null || account.getAccountId() == -1)
                continue;
            AccountVersion latestByKey = AccountVersion.createLatestByKey(account.getAccountKey());
            requestDelta(latestByKey, account.getAccountVersion());
            restartTimer(account.getAccountId());
        }
    }

    /**
     * Stops every timer before clearing, so no callback outlives the map entry it checks against.
     */
    protected void dropAllTimers() {
        synchronized (timers) {
            timers.values().forEach(Timer::stop);
            timers.clear();
        }
    }

    /**
     * Stops and removes timers whose account id is not in validAccounts. The cast assumes the
     * entry iterator of this LongHashMap yields LongMap.Entry objects, which give access to the
     * primitive key.
     */
    @SuppressWarnings("unchecked")
    protected void dropInvalidTimers(Collection<Long> validAccounts) {
        Iterator<Map.Entry<Long, Timer>> it = timers.entrySet().iterator();
        while (it.hasNext()) {
            LongMap.Entry<Timer> entry = (LongMap.Entry<Timer>) it.next();
            if (!validAccounts.contains(entry.getLongKey())) {
                entry.getValue().stop();
                it.remove();
            }
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Any property event while the root context is disconnected only tears down timers and
        // agents, and skips all key handling.
        if (!SystemContext.ROOT.isConnected(cd)) {
            dropAllTimers();
            agents.clear();
            return;
        }
        // After reconnecting, every cached account catches up through a delta request.
        if (key == ConnectionStatus.KEY && ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED)
            requestDeltasForAllAccounts();
        else if (key == DetachedFrameProperty.DETACHED_FRAME_ANCHOR && !DetachedFrameProperty.DETACHED_FRAME_ANCHOR.getValue(cd)) {
            dropAllTimers();
            agents.clear();
        } else if (key == AccountSummaryMapProperty.KEY) {
            // A new summary map may be the first one after login, so the active account is chosen
            // before the caches are reconciled.
            initializeActiveAccount();
            LongSet keys = AccountSummaryMapProperty.KEY.getValue(cd).getSummaries().longKeySet();
            // Pruning runs only when at least one summary id is absent from the cache. It then
            // drops cached accounts, timers, instrument index entries and activation-price
            // tracking for ids no longer in the map.
            if (!cache.containsAll(keys)) {
                cache.retainAll(keys);
                dropInvalidTimers(keys);
                {
                    Iterator<LongHashMap<Account>> it = accountsById.values().iterator();
                    while (it.hasNext()) {
                        LongHashMap<Account> id_acc = it.next();
                        // retainAll on the key set view removes accounts from each bucket. Buckets
                        // left empty are removed so that findChangedAccountsByInstrument returns
                        // early for them.
                        id_acc.longKeySet().retainAll(keys);
                        if (id_acc.isEmpty())
                            it.remove();
                    }

                    Iterator<Map.Entry<String, LongHashMap<Account>>> it1 = accountsBySymbol.entrySet().iterator();
                    while (it1.hasNext()) {
                        LongHashMap<Account> id_acc = it1.next().getValue();
                        id_acc.longKeySet().retainAll(keys);
                        if (id_acc.isEmpty())
                            it1.remove();
                    }
                }
                orderActivationPriceUpdater.retainAllAccounts(keys);
            }
            // Checked again after pruning. Accounts that the summary map already holds in full are
            // cached directly, without a server request.
            if (!cache.containsAll(keys)) {
                for (long l : keys) {
                    // Account ids are ints stored as long keys. -1 is skipped because the total
                    // account is built locally, not loaded.
                    int accountId = (int) l;
                    if (accountId == -1 || cache.getAccount(accountId) != null)
                        continue;
                    Account account = AccountSummaryMapProperty.KEY.getAccount(cd, accountId);
                    if (account != null)
                        cacheAccount(account);
                }
            }
            // The topic and quote subscriptions are rebuilt immediately to match the new set of
            // cached accounts.
            resubscribeNow();
        } else if (key == GlobalParametersProperty.KEY || key == RBMParametersProperty.KEY || key == SPANParametersProperty.KEY) {
            // A change in global, RBM or SPAN parameters remargins every real account over all its
            // TOS position symbols.
            for (Account account : cache.getAccounts()) {
                if (account.getAccountId() == -1)
                    continue;
                recalculateAndFireLater(true, account, account.getPositions(AccountSystem.TOS).keySet());
            }
            // The cache check keeps getAccount(-1) from building the total account through
            // getOrCreateTotalAccount. An existing total is only recalculated, without
            // remargining.
            if (cache.getAccount(-1) != null) {
                Account account = getAccount(-1);
                recalculateAndFireLater(false, account, account.getPositions(AccountSystem.TOS).keySet());
            }
        } else if (key == QuitSupport.QUIT_STATE) {
            // Only the current account is checked. Its working orders add a warning to the quit
            // dialog.
            Account account = getAccount(CurrentAccountProperty.KEY.getAccountId(cd));
            if (account != null && !account.getOrderBook().getWorkingOrders().isEmpty())
                QuitSupport.addQuitMessage(cd, WORKING_ORDERS);
        } else if (key == UserProperties.KEY) {
            // Loaded user properties can supply the default account and the account filter, so
            // both the active account and the visible list are recomputed.
            initializeActiveAccount();
            updateVisibleAndTotalAccounts();
        } else if (key == SyncUserProperties.LOADING_KEY) {
            initializeActiveAccount();
        } else if (key == UserPassportProperty.KEY || key == CurrentAccountProperty.KEY) {
            updateVisibleAndTotalAccounts();
        } else if (key == DisplayCurrencyProperty.KEY) {
            // A new display currency changes which conversion rates are needed and the values
            // shown for the current account.
            resubscribeConversionRates(cache.getAccounts());
            refreshCurrentAccount();
        } else if (key == ServerCoordinateProperty.KEY) {
            // Margin profile topic names include the server coordinate, so the subscriptions have
            // to be rebuilt.
            resubscribeLater();
        }
    }

    /**
     * Builds an AccountMap with summaries keyed by account id and no loaded accounts. A later
     * summary with the same id replaces an earlier one. With two or more summaries a total account
     * is added. For example, one summary gives a map without id -1, and three summaries give a map
     * that also holds the total account.
     */
    public static AccountMap prepareAndCreateTotalAccount(ContextDescriptor cd, Collection<UserAccountSummary> summary) {
        LongHashMap<AccountSummary> summaryMap = new LongHashMap<>();
        for(UserAccountSummary uas : summary)
            summaryMap.put(uas.getSummary().getAccountId(), uas.getSummary());

        AccountMap accountMap = new AccountMap(new LongHashMap<>(), summaryMap);
        if (accountMap.getSummaries().size() >= 2) {
            Account total = createTotalAccount(cd, accountMap, summaryMap.values());
            accountMap = accountMap.replaceAccount(total);
        }
        return accountMap;
    }

    @SuppressWarnings("unchecked")
    public void requestCompleted(Request request) {
        // Failed requests end here, after checkError has handled the error.
        if (request.checkError())
            return;

        if (request.getMethod() == AccountManagementDescriptor.FIND_ACCOUNT_SUMMARIES_BY_USER) {
            Collection<UserAccountSummary> result = (Collection<UserAccountSummary>) request.getResult();
            // Becomes true if any returned summary uses portfolio margining, and is published
            // through the summary-updated notification key.
            boolean needRbmParameters = false;
            if (result.isEmpty())
                showNoAccountsWarning();
            for (UserAccountSummary uas : result) {
                needRbmParameters |= uas.getSummary().isPortfolioMargining();
            }
            // The summary map set here triggers the AccountSummaryMapProperty branch of
            // propertyFired, which caches any loaded accounts and resubscribes.
            AccountMap accountMap = prepareAndCreateTotalAccount(cd, result);

            AccountSummaryUpdatedNotificationKey.ACCOUNT_SUMMARY_UPDATED_NOTIFICATION_KEY.setValue(cd, needRbmParameters);
            AccountSummaryMapProperty.KEY.setValue(cd, accountMap);
            rebuildPMBlockAccounts();
        } else if (request.getMethod() == AccountManagementDescriptor.GET_ACCOUNT_PACKED) {
            AccountPacked accountPacked = (AccountPacked) request.getResult();
            Account account = accountPacked.getAccount();
            // Clears the limiter entry so a later cache miss for this id can issue a new packed
            // request.
            limiter.deregisterRequest(account.getAccountId());
            cacheAccountAndUpdateReferences(account);
            // A newly loaded account may be a member that a block account was waiting for.
            rebuildPMBlockAccounts(); // need to rebuild recursively
        } else if (request.getMethod() == AccountManagementDescriptor.GET_ACCOUNT_DELTA) {
            applyAccountDiff((AccountDiff) request.getResult());
            rebuildPMBlockAccounts(); //rebuild all accounts by servers request (because of billing updates)
        }
    }

    /**
     * Merges a server delta into the cached account. A diff for an account that is not cached is
     * applied only when it is a reset, and diff.apply then receives null. The result is cached
     * when nothing was cached, when its version is not before the cached one, or when its version
     * number equals the cached one. For example, with cached version 10, a result at 9 is dropped,
     * while results at 10 and 11 are cached.
     */
    protected void applyAccountDiff(AccountDiff diff) {
        Account oldAccount = cache.getAccount(diff.getAccountId());
        if (oldAccount == null && !diff.isReset()) {
            log.warn("Account diff received when no corresponding account is in cache.");
            return;
        }
        Account newAccount = diff.apply(oldAccount, GlobalTimingConfigurationProperty.getTimingContext(cd));
        boolean billingMightHaveBeenUpdated = oldAccount != null && newAccount.getVersion() == oldAccount.getVersion();
        // account with same version should still be cached
        if (oldAccount == null
                || !newAccount.getAccountVersion().isBefore(oldAccount.getAccountVersion())
                || billingMightHaveBeenUpdated) { // because billing might have abruptly been updated
            cacheAccountAndUpdateReferences(newAccount);
        }
    }

    private void showNoAccountsWarning() {
        // Outside desktop standalone mode the empty-summaries case shows no warning at all.
        if (!DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd))
            return;

        if (!noAccountsWarningShown) {
            noAccountsWarningShown = true;
            ClientErrorHandler.getInstance().showWarningInCurrentFrame(cd, NO_ACCOUNTS_ASSIGNED);
        }
    }

    /**
     * Chooses an active account only when none is defined yet and user properties have loaded. The
     * DEFAULT_ACCOUNT user property is used when it names a summary in the map. Otherwise the
     * lowest id is chosen. For ids {3, 5} that is 3, and if the total account -1 is in the map it
     * wins.
     */
    protected void initializeActiveAccount() {
        if(CurrentAccountProperty.KEY.getAccountKey(cd).isDefined() || !UserProperties.KEY.isLoaded(cd))
            return;

        AccountMap accounts = AccountSummaryMapProperty.KEY.getValue(cd);
        if (accounts.isEmpty())
            return;

        AccountSummary summary = accounts.getSummary(UserProperties.get(cd, AccountUserProperty.DEFAULT_ACCOUNT));
        AccountKey accountKey;
        if (summary == null) {
            int min = Integer.MAX_VALUE;
            for (long accountId : accounts.getSummaries().longKeySet()) {
                if (accountId < min) {
                    min = (int) accountId;
                }
            }
            accountKey = accounts.getSummary(min).getAccountKey();
        } else 
            accountKey = summary.getAccountKey();

        // The chosen key is set only when it is defined, which leaves the current account property
        // untouched otherwise.
        if (accountKey != null && accountKey.isDefined())
            CurrentAccountProperty.KEY.setAccountKey(cd, accountKey);
    }

    /**
     * Only root-instrument and instrument-class updates change how positions group, so other
     * instrument events are ignored here.
     */
    public void onInstrumentEvent(InstrumentEvent e) {
        if (e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE || e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE)
            regroupAndRecalculate(e.getSymbols());
    }

    /**
     * For each cached real account that holds a total position in any of the given symbols,
     * rebuilds its instrument index and queues a remargining recalculation for all the given
     * symbols. The inner loop stops at the first hit because the whole symbol set is queued at
     * once. The total account, if cached, is recalculated without remargining.
     */
    private void regroupAndRecalculate(Collection<String> symbols) {
        Set<String> symbolsSet = new HashSet<String>(symbols);
        for (Account account : cache.getAccounts()) {
            if (account == null || account.getAccountId() == -1)
                continue;
            for (String symbol : symbolsSet) {
                Position pos = account.getTotalPositions().get(symbol);
                if (pos != null) {
                    buildPositionWatcher(account);
                    recalculateAndFireLater(true, account, symbolsSet);
                    break;
                }
            }
        }
        if (cache.getAccount(-1) != null) {
            Account account = getAccount(-1);
            recalculateAndFireLater(false, account, symbolsSet);
        }
    }

    /**
     * Re-indexes one account. It is first removed from every instrument-id and symbol bucket, and
     * empty buckets are dropped. Then each of its instruments is added back under the instrument
     * id when that id is positive, and under the symbol otherwise. findChangedAccountsByInstrument
     * uses the same rule to look accounts up.
     */
    private void buildPositionWatcher(Account account) {
        {
            Iterator<LongHashMap<Account>> it = accountsById.values().iterator();
            while (it.hasNext()) {
                LongHashMap<Account> id_acc = it.next();
                id_acc.remove(account.getAccountId());
                if (id_acc.isEmpty())
                    it.remove();
            }
        }
        {
            Iterator<Map.Entry<String, LongHashMap<Account>>> it = accountsBySymbol.entrySet().iterator();
            while (it.hasNext()) {
                LongHashMap<Account> id_acc = it.next().getValue();
                id_acc.remove(account.getAccountId());
                if (id_acc.isEmpty())
                    it.remove();
            }
        }
        Set<Instrument> instruments = getAccountInstruments(account);
        for(Instrument inst : instruments) {
            if (inst.getInstrumentId() > 0) {
                LongHashMap<Account> id_acc = accountsById.get(inst.getInstrumentId());
                if (id_acc == null)
                    accountsById.put(inst.getInstrumentId(), id_acc = new LongHashMap<Account>());
                id_acc.put(account.getAccountId(), account);
            } else {
                LongHashMap<Account> id_acc = accountsBySymbol.get(inst.getSymbol());
                if (id_acc == null)
                    accountsBySymbol.put(inst.getSymbol(), id_acc = new LongHashMap<Account>());
                id_acc.put(account.getAccountId(), account);
            }
        }
    }

    /**
     * For each cached account, takes the updated overrides for its clearing firm. Every override
     * whose symbol matches a total position queues a remargining of that position's underlying
     * symbol.
     */
    public void marginOverridesUpdated(Map<ClearingFirm, Map<String, MarginProfileOverride>> updated) {
        for (Account account : cache.getAccounts()) {
            ClearingFirm firm = account.getClearingFirm();
            Map<String, MarginProfileOverride> firmUpdates = updated.get(firm);
            if (firmUpdates.isEmpty())
                continue;
            for (Map.Entry<String, MarginProfileOverride> entry: firmUpdates.entrySet()) {
                Position position = account.getTotalPosition(entry.getValue().getSymbol());
                if (position == null)
                    continue;
                recalculateAndFireLater(true, account, Collections.singleton(position.getUnderlyingSymbol()));
            }
        }
    }

    @Override
    public void symbolsUpdated(Map<ClearingFirm, Set<String>> changes) {
        accountsLoop:
        for (Account account : cache.getAccounts()) {
            if (account == null)
                continue;
            ClearingFirm firm = account.getClearingFirm();
            Set<String> firmUpdates = changes.get(firm);
            if (firmUpdates == null || firmUpdates.isEmpty())
                continue;
            // Sized to the firm's update count with load factor 1.0, so the set never needs to
            // grow even if every symbol matches.
            Set<String> underlyingSymbols = new HashSet<>(firmUpdates.size(), 1.0f);
            for (String symbol : firmUpdates) {
                Position position = account.getTotalPosition(symbol);
                if (position == null)
                    continue;
                underlyingSymbols.add(symbol);
            }
            if (underlyingSymbols.isEmpty())
                continue accountsLoop;

            recalculateAndFireLater(true, account, underlyingSymbols);
        }
    }

    /**
     * Handles only single-rule lists; a list with any other number of rules is skipped. A
     * product-group rule remargins every TOS position whose underlying the RBM parameters place in
     * the named group. Any other rule remargins the account's total position on the rule's map
     * key, if there is one.
     */
    public void pmSpecialRuleUpdated(Map<ClearingFirm, Map<String, List<TDAPMSpecialRule>>> updated) {
        RBMParameters params = RBMParametersProperty.KEY.getValue(cd);
        for (Account account : cache.getAccounts()) {
            ClearingFirm firm = account.getClearingFirm();
            Map<String, List<TDAPMSpecialRule>> firmUpdates = updated.get(firm);
            if(firmUpdates.isEmpty())
                continue;

            firmUpdates.forEach((symbol, rules) -> {
                if (rules.size() != 1) {
                    return;
                }
                TDAPMSpecialRule rule = rules.get(0);
                if (rule.getPmType() == TDAPMSpecialRule.Type.PRODUCT_GROUP) {
                    String groupName = rules.get(0).getSymbol();
                    // remargin only positions that belong to the symbol class involved
                    account.getTosPositions()
                            .stream()
                            .filter(position -> matchesGroupForPositionUnderlying(position, groupName, params))
                            .forEach(position -> remarginPosition(account, position));
                } else { // remargin position with updated special rule
                    Position position = account.getTotalPosition(symbol);
                    if (position != null) {
                        remarginPosition(account, position);
                    }
                }
            });
        }
    }

    /**
     * Each symbol with updated RegT rules remargins the account's total position on that symbol,
     * if the account holds one.
     */
    public void regtSpecialRuleUpdated(Map<ClearingFirm, Map<String, List<REGTSpecialRule>>> updated) {
        for (Account account : cache.getAccounts()) {
            ClearingFirm firm = account.getClearingFirm();
            Map<String, List<REGTSpecialRule>> firmUpdates = updated.get(firm);
            if(firmUpdates.isEmpty())
                continue;

            firmUpdates.forEach((symbol, rules) -> {
                // remargin position with updated special rule
                Position position = account.getTotalPosition(symbol);
                if (position != null) {
                    remarginPosition(account, position);
                }
            });
        }
    }

    /**
     * True when the RBM parameters assign the position's underlying symbol to a group with exactly
     * this name.
     */
    private static boolean matchesGroupForPositionUnderlying(Position position, String groupName, RBMParameters params) {
        return groupName.equals(
                params.getGroupForUnderlying(position.getUnderlyingSymbol()).getName()
        );
    }

    /**
     * Queues a remargining recalculation limited to the position's underlying symbol.
     */
    private void remarginPosition(Account account, Position position) {
        recalculateAndFireLater(true, account, Collections.singleton(position.getUnderlyingSymbol()));
    }

    @Override
    public void marginParametersUpdated(Map<ClearingFirm, MarginProfileParameters> parameters) {
        onMarginParametersUpdated(parameters.keySet());
    }

    @Override
    public void futuresMarginParametersUpdated() {
        onFuturesMarginParametersUpdated();
    }

    /**
     * Only accounts of clearing firms whose margin profile parameters changed are remargined, over
     * all their total positions.
     */
    private void onMarginParametersUpdated(Set<ClearingFirm> updatedClearingFirms) {
        for (Account account : cache.getAccounts()) {
            if(updatedClearingFirms.contains(account.getClearingFirm()))
                recalculateAndFireLater(true, account, account.getTotalPositions().keySet());
        }
    }

    /**
     * Futures margin parameters carry no firm here, so every cached account is remargined.
     */
    private void onFuturesMarginParametersUpdated() {
        for (Account account : cache.getAccounts())
            recalculateAndFireLater(true, account, account.getTotalPositions().keySet());
    }

    /**
     * Rebuilds every portfolio-margin block account listed in the summary map, skipping the total
     * account. getAccount may load or request accounts along the way. A rebuilt account replaces a
     * cached one, so updateAccount receives a non-null old account and does not start another
     * rebuild through this method.
     */
    protected void rebuildPMBlockAccounts() {
        AccountMap map = AccountSummaryMapProperty.KEY.getValue(cd);
        for (LongIterator it = map.getSummaries().longKeySet().longIterator(); it.hasNext(); ) {
            int id = (int)it.nextLong();
            if (id == -1)
                continue;
            Account account = getAccount(id);
            if (account == null || !account.isPMBlockAccount())
                continue;
            cacheAccountAndUpdateReferences(buildPMAccount(id));
        }
    }

    /**
     * Returns the account unchanged unless it is a PM block account. The local is typed as Object
     * so it can be replaced by a new PMBlockAccount. If the member group is known, the summaries
     * of loaded members that pass isValidForGroup are collected, and members not yet loaded are
     * requested. An existing PMBlockAccount gets its group set in place. A plain account is
     * wrapped in a new PMBlockAccount that shares its order book and system positions.
     */
    protected Account buildPMAccount(int accountId) {
        Object account = getAccount(accountId);
        if (((Account)account).isPMBlockAccount()) {
            Set<AccountSummary> summarySet = new HashSet<AccountSummary>();
            // An empty set stored for a null server result still counts as known, so the group is
            // not requested again.
            if (pmGroups.containsKey(accountId) && pmGroups.get(accountId) != null) {
                IntSet idSet = pmGroups.get(accountId);
                for (Integer integer : idSet) {
                    int id = integer;
                    Account slaveAccount = getAccount(id);
                    if (slaveAccount != null) {
                        if (PMBlockAccountHelper.isValidForGroup(slaveAccount.getSummary()))
                            summarySet.add(slaveAccount.getSummary());
                    } else {
                        requestSlaveAccount(id);
                    }
                }
                if (account instanceof PMBlockAccount) {
                    ((PMBlockAccount)account).getSummary().setAccountsGroup(summarySet);
                } else {
                    PMBlockAccountSummary pmSummary = new PMBlockAccountSummary(summarySet, ((Account)account).getSummary());
                    account = new PMBlockAccount(pmSummary,
                        ((Account)account).getOrderBook(),
                        ((Account)account).getSystemPositions());
                }
            } else {
                // Until the group arrives, an existing block account shows an empty member group.
                // The group response triggers another rebuild.
                requestPMGroup(accountId);
                if (account instanceof PMBlockAccount)
                    ((PMBlockAccount)account).getSummary().setAccountsGroup(Collections.<AccountSummary>emptySet());
            }
        }
        return (Account)account;
    }

    /**
     * Aggregates every loaded account among the given summaries, skipping -1 and summaries whose
     * account is not in the map. Valid order book entities are merged into one book. Positions
     * come from all account systems when the summary has a forex account, and from TOS only
     * otherwise. Forex positions are separated from the rest by their underlying symbol. The
     * result is recalculated with the current converter before it is returned.
     */
    protected static TotalAccount createTotalAccount(ContextDescriptor cd, AccountMap accountMap,
        Collection<AccountSummary> summaries)
    {
        HashMap<String, Position> positions = new HashMap<>();
        ArrayList<Position> all_positions = new ArrayList<>();
        ArrayList<Position> tos_positions = new ArrayList<>();
        ArrayList<Position> gft_positions = new ArrayList<>();
        List<OrderBookEntity> entities = new ArrayList<>();
        for (AccountSummary summary : summaries) {
            if (summary.getAccountId() == -1 || accountMap.getAccount(summary) == null)
                continue;
            Account account = accountMap.getAccount(summary);
            entities.addAll(account.getOrderBook().getValidEntities());
            AccountSystem accountSystem = summary.hasForexAccount() ? AccountSystem.ALL : AccountSystem.TOS;
            Map<String, Position> acc_positions = account.getPositions(accountSystem);
            for (Position pos : acc_positions.values()) {
                all_positions.add(pos);
                String symbol = pos.getUnderlyingSymbol();
                if (SymbolUtil.isForexSymbol(symbol))
                    gft_positions.add(pos);
                else
                    tos_positions.add(pos);
                // keep the largest position per underlying symbol
                Position spos = positions.get(symbol);
                // For example, positions valued -500 and 300 on the same underlying keep the -500
                // one. On equal magnitudes the first position seen is kept.
                if (spos == null || Math.abs(pos.getValue()) > Math.abs(spos.getValue()))
                    positions.put(symbol, pos);
            }
        }
        CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        Currency currency = DisplayCurrencyProperty.KEY.getValue(cd);
        TotalAccountSummary summary = TotalAccountSummary.createTotalAccountSummary(summaries, currency,
            InstrumentAgent.getInstrument(cd, currency.getSymbol()), UserPassportProperty.lookup(cd));
        TotalAccount totalAccount = new TotalAccount(summary, currencyConverter, positions,
            OrderBook.createOrderBook(entities,
                OrderBookAccessorFactory.getOrderBookAccessorProvider(hasTDAAccounts(summaries), Utils.isSchwabPlatform(cd)),
                GlobalTimingConfigurationProperty.getTimingContext(cd)),
            all_positions, tos_positions, gft_positions);
        totalAccount.recalculate(currencyConverter);
        return totalAccount;
    }

    /**
     * True as soon as any summary's key reports isTDAGreenAccount. That choice selects the order
     * book accessor provider for the total account.
     */
    protected static boolean hasTDAAccounts(Collection<AccountSummary> summaries) {
        for (AccountSummary summary : summaries) {
            if (summary.getAccountKey().isTDAGreenAccount())
                return true;
        }
        return false;
    }

    /**
     * Holds the ids whose GET_ACCOUNT_PACKED request is outstanding. An id is registered just
     * before sending and stays registered until a successful response for it is handled in
     * requestCompleted.
     */
    static class RequestLimiter {
        private final Set<Integer> requestedAccounts = new HashSet<>();

        public void registerRequest(int accountId) {
            requestedAccounts.add(accountId);
        }

        public void deregisterRequest(int accountId) {
            requestedAccounts.remove(accountId);
        }

        public boolean shouldRequest(int accountId) {
            return !requestedAccounts.contains(accountId);
        }
    }

    /**
     * Unlike getAccount, which asks for the latest version by key, a member account is requested
     * by id alone, because only the id is known from the PM group.
     */
    protected void requestSlaveAccount(int accountId) {
        if (limiter.shouldRequest(accountId)) {
            limiter.registerRequest(accountId);
            new Request(this, cd, AccountManagementDescriptor.GET_ACCOUNT_PACKED,
                new Object[] {
                    AccountVersion.createLatestById(accountId)
                }).setListener(this).send();
        }
    }

    /**
     * Caches the account and defers resubscription, so a burst of updates can share one
     * subscription rebuild.
     */
    protected void cacheAccountAndUpdateReferences(Account account) {
        cacheAccount(account);
        resubscribeLater();
    }

    /**
     * Margining, the order book accessor and allocation groups are adjusted before the account
     * enters the cache, so both the cache and the summary map hold the adjusted object. The
     * account previously cached under the same id is passed to updateAccount.
     */
    private void cacheAccount(Account account) {
        if (account.getAccountId() != -1) {
            TDAResultFactory.changeMarginings(account);
        }
        updateOrderBookAccessor(account);
        correctNgOmsAllocationGroups(account);

        Account oldAccount = cache.addAccount(account);

        AccountMap accountMap = AccountSummaryMapProperty.KEY.getValue(cd);
        // The summary map is replaced with a copy that contains this account, which fires
        // AccountSummaryMapProperty listeners, this class included.
        AccountSummaryMapProperty.KEY.setValue(cd, accountMap.replaceAccount(account));
        updateAccount(account, oldAccount);
    }

    private void updateOrderBookAccessor(Account account) {
        // The total account keeps the accessor that createTotalAccount chose.
        if (account.getAccountId() == -1) {
            return;
        }
        account.getOrderBook().changeAccessor(OrderBookAccessorFactory.getOrderBookAccessorProvider(
                account.isNgOmsAccount(),
                Utils.isSchwabPlatform(cd)));
    }

    /**
     * Selects NG OMS orders that carry an allocation order id but no allocation group. In a real
     * account, which must itself be NG OMS, the group is copied from the order agent's order with
     * the same external order id. For the total account, the order agent's orders under account -1
     * are grouped by allocation order id and a group is built for each set.
     */
    private void correctNgOmsAllocationGroups(Account account) {
        Predicate<OrderData> allocationToCorrect =
                order -> order.isNgOms() && order.getAllocOrderId() != 0 && order.getAllocationGroup() == null;

        if (account.getAccountId() != -1) {
            if (!account.isNgOmsAccount()) {
                return;
            }
            // restore missing allocation group from the cached order
            account.getOrderBook().getAllOrders().stream().filter(allocationToCorrect).forEach(order -> {
                OrderData cachedOrder = OrderAgent.getOrderByExternalOrderId(cd, order.getExternalOrderId());
                if (cachedOrder != null) {
                    setAllocationGroupToOrder(order, cachedOrder.getAllocationGroup());
                }
            });
        } else {
            // for the total account, reconstruct allocation groups
            // from the NGOMS allocation orders of all accounts
            Map<Long, Set<OrderData>> ngOmsAllocOrders = OrderAgent.getAllOrders(cd, -1).values().stream()
                    .filter(allocationToCorrect)
                    .collect(Collectors.groupingBy(OrderData::getAllocOrderId, Collectors.toSet()));

            for (Set<OrderData> ordersFromGroup : ngOmsAllocOrders.values()) {
                OrderAllocationGroup allocationGroup = createAllocationGroupForOrders(ordersFromGroup);
                ordersFromGroup.forEach(order -> setAllocationGroupToOrder(order, allocationGroup));
            }
        }
    }

    /**
     * A null group leaves the order untouched. Otherwise the allocation order id is overwritten
     * with the master order's id before the group is attached.
     */
    private static void setAllocationGroupToOrder(OrderData order, OrderAllocationGroup allocationGroup) {
        if (allocationGroup != null) {
            order.setAllocOrderId(allocationGroup.getMasterOrder().getOrderId()); // in case it's missing
            order.setAllocationGroup(allocationGroup);
        }
    }

    /**
     * The order tagged with the master tag becomes the master, and if several carry it the last
     * one iterated wins. All others become slaves. If the OrderAllocationGroup constructor rejects
     * the entries with IllegalArgumentException, null is returned and the orders stay without a
     * group.
     */
    private static OrderAllocationGroup createAllocationGroupForOrders(Set<OrderData> ordersFromGroup) {
        OrderAllocationGroup.OrderEntry masterOrder = null;
        Collection<OrderAllocationGroup.OrderEntry> slaveOrders = new HashSet<>();

        for (OrderData orderData : ordersFromGroup) {
            OrderAllocationGroup.OrderEntry orderEntry = new OrderAllocationGroup.OrderEntry(
                    orderData.getOrderId(),
                    orderData.getAccountId(),
                    orderData.getAccountKey().getNgOmsAccountId(),
                    orderData.getQuantity());
            if (OrderTag.MASTER_ORDER_TAG.getTagString().equals(orderData.getTag())) {
                masterOrder = orderEntry;
            } else {
                slaveOrders.add(orderEntry);
            }
        }

        try {
            return new OrderAllocationGroup(masterOrder, slaveOrders);
        } catch (IllegalArgumentException e) {
            // not an allocation group
            return null;
        }
    }

    private void updateAccount(Account account, Account oldAccount) {
        // put account instruments
        Set<Instrument> instruments = getAccountInstruments(account);
        // Instruments are registered with the instrument agent before the position index is built
        // from the same set.
        InstrumentAgent.putInstruments(cd, instruments);

        // update the RB status
        if(account.getSummary().isPortfolioMargining()) {
            // Only ever set to true here, never back to false.
            ConfigurationCentral.RB_ACCOUNT_APPEARS_KEY.setValue(cd, true);
        }

        // updating account reference inside positions
        // settings details about accounts and positions
        if (account.getAccountId() != -1) {
            // Real accounts stamp their key and the coerced strike calculator onto every position.
            // The total account keeps the positions of its member accounts unchanged.
            for (Position position : account.getTotalAllPositions()) {
                position.setAccountKey(account.getAccountKey());
                position.setCoercedStrikeCalculator(CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd));
            }
        }

        // update accountsById and accountsBySymbol
        buildPositionWatcher(account);

        // if this account represents current, update current
        if (CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()))
            CurrentAccountProperty.KEY.setAccountKey(cd, account.getAccountKey());

        // recalculate position forcedly
        recalculateAndFireHard(account, account.getTotalPositions().keySet());

        // restart timer
        restartTimer(account.getAccountId());

        // update visible and total accounts
        if (account.getAccountId() != -1) {
            updateVisibleAndTotalAccounts();
        }

        // Send predefined messages
        new UserMessagesDispatcher(cd, account, oldAccount).dispatchUserMessages();

        // recalculate PMBlock Accounts
        if (oldAccount == null) {
            rebuildPMBlockAccounts();
        }
    }

    /**
     * Recalculates the current account without remargining, for example after a display currency
     * change.
     */
    private void refreshCurrentAccount() {
        Account account = getAccount(CurrentAccountProperty.KEY.getAccountId(cd));
        if (account != null)
            recalculateAndFireLater(false, account, account.getTotalPositions().keySet());
    }

    /**
     * Sends request to account management system for delta between two given versions.
     */
    protected void requestDelta(AccountVersion wanted, AccountVersion current) {
        Request request = new Request(this, cd, AccountManagementDescriptor.GET_ACCOUNT_DELTA,
            new Object[] { wanted, current });
        // Requests are keyed by the wanted version, so the SingleRequest history for that version
        // decides what is actually sent.
        accountDeltaRequest.send(wanted, request);
    }

    /**
     * The response goes to PMGroupsRequestListener, not to requestCompleted, and the master id
     * travels as the only parameter.
     */
    protected void requestPMGroup(int masterAccountId) {
        new Request(this, cd, AccountManagementDescriptor.GET_ACCOUNT_GROUP,
            new Object[] {
                masterAccountId
            }).setListener(pmGroupsRequestListener).send();
    }

    /**
     * Recalculates given account with given symbols changed, and fires event to notify the listeners.
     * All recalculations are postponed to the calculator thread.
     */
    private void recalculateAndFireHard(Account account, Set<String> affectedSymbols) {
        // The third and fourth flags are both true, while recalculateAndFireLater passes false as
        // the fourth.
        calculatorThread.queue(account, affectedSymbols, true, true, this);
    }

    /**
     * Recalculates given account with given symbols changed, and fires event to notify the listeners.
     * All recalculations are postponed to the calculator thread.
     */
    private void recalculateAndFireLater(boolean remargin, Account account, Set<String> affectedSymbols) {
        calculatorThread.queue(account, affectedSymbols, remargin, false, this);
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
        // Visual-only quote updates do not trigger account recalculation.
        if (update_type.isVisual())
            return;

        LongMap<Set<String>> changed = new LongHashMap<>();
        for (FullQuote full_quote : updates.values()) {
            // Composite quotes, quotes without an instrument and quotes with a non-zero exchange
            // code are skipped.
            if (full_quote.isComposite() || full_quote.getInstrument() == null || SymbolUtil.getExchange(full_quote.getSymbol()) != 0)
                continue;
            Instrument inst = full_quote.getInstrument();
            findChangedAccountsByInstrument(changed, inst);
        }
        recalculateAndFireLater(changed);
    }

    /**
     * Finds the accounts holding the instrument, by id when it is positive and by symbol
     * otherwise, and adds its underlying symbol to each account's set in changed.
     */
    private void findChangedAccountsByInstrument(LongMap<Set<String>> changed, Instrument inst) {
        LongMap<Account> id_acc = inst.getInstrumentId() > 0 ? accountsById.get(inst.getInstrumentId()) : accountsBySymbol.get(inst.getSymbol());
        if (id_acc == null || id_acc.isEmpty())
            return;
        for (LongIterator iter = id_acc.longKeySet().longIterator(); iter.hasNext(); ) {
            int accountId = (int)iter.nextLong();
            Set<String> set = changed.get(accountId);
            if (set == null)
                changed.put(accountId, set = new HashSet<String>());
            set.add(inst.getUnderlyingSymbol());
        }
    }

    /**
     * Ids are sorted ascending and queued from the highest down. For example, {-1, 3, 7} queues 7,
     * then 3, then the total account -1. getAccount may load or request an account that is not
     * cached.
     */
    private void recalculateAndFireLater(LongMap<Set<String>> changed) {
        long[] ids = changed.longKeySet().toLongArray();
        Arrays.sort(ids);
        for (int i = ids.length; --i >= 0;)
            recalculateAndFireLater(false, getAccount((int)ids[i]), changed.get(ids[i]));
    }

    /**
     * accountsByConvRate from the base class maps each rate to the accounts and instruments that
     * depend on it. The underlying symbols of those instruments are gathered per account and
     * queued without remargining.
     */
    @Override
    public void conversionRateUpdated(Set<ConversionRate> conversionRates) {
        LongMap<Set<String>> changed = new LongHashMap<Set<String>>();
        for (ConversionRate cr : conversionRates) {
            LongMap<Set<Instrument>> accounts = accountsByConvRate.get(cr);
            if (accounts == null)
                continue;
            for (Map.Entry<Long, Set<Instrument>> entry : accounts.entrySet()) {
                int accountId = entry.getKey().intValue();
                Set<Instrument> instruments = entry.getValue();
                Set<String> symbols = changed.get(accountId);
                if (symbols == null)
                    changed.put(accountId, symbols = new HashSet<String>());
                for (Instrument inst : instruments)
                    symbols.add(inst.getUnderlyingSymbol());
            }
        }
        recalculateAndFireLater(changed);
    }

    /**
     * Only account and margin profile messages are handled; other message types are ignored.
     */
    private void onMessageReceived(MessageBase message) {
        if (message instanceof AccountMessage) {
            onAccountChanged((AccountMessage) message);
        } else if (message instanceof MarginProfileMessage) {
            onMarginProfileChanged((MarginProfileMessage) message);
        }
    }

    /**
     * Ignores accounts that are not cached and versions that are not newer than the cached one.
     * Otherwise it asks for the delta up to the announced version and postpones the periodic
     * refresh.
     */
    private void onAccountChanged(AccountMessage message) {
        AccountVersion av = message.getAccountVersion();
        Account account = cache.getAccount(av.getAccountId());
        if (account == null)
            return;
        if (!av.isAfter(account.getAccountVersion()))
            return;
        requestDelta(av, account.getAccountVersion());
        restartTimer(av.getAccountId());
    }

    /**
     * updateAccountAndClear returns null when there is nothing to apply, and the cached account is
     * then left as it is.
     */
    private void orderActivationPriceChanged(long accountId) {
        Account account = cache.getAccount(accountId);
        if (account != null) {
            Account updatedAccount = orderActivationPriceUpdater.updateAccountAndClear(account);
            if (updatedAccount != null) {
                cacheAccountAndUpdateReferences(updatedAccount);
            }
        }
    }

    /**
     * Clearing the groups makes buildPMAccount request every group again during the rebuild.
     */
    private void onInstitutionalAccountChanged() {
        pmGroups.clear();
        rebuildPMBlockAccounts();
    }

    /**
     * Exactly one of the three billing sets is filled, chosen by the cache id. Unknown cache ids
     * and messages without data return early. Each real account whose securities, forex or futures
     * billing id is in the changed set asks for a delta from its own version to that same version
     * and restarts its timer.
     */
    private void onMarginAttributesChanged(CacheMessage cm) {
        if (cm.getData() == null)
            return;

        Set<String> billingSet = new HashSet<>();
        LongHashSet futuresBillingSet = new LongHashSet();
        LongHashSet fxBillingSet = new LongHashSet();
        if ("BillingCache".equals(cm.getCacheId())) {
            billingSet.addAll(cm.asCollectionData());
        } else if ("FuturesBillingCache".equals(cm.getCacheId())) {
            futuresBillingSet.addAll(cm.asCollectionData());
        } else if ("ForexBillingCache".equals(cm.getCacheId())) {
            fxBillingSet.addAll(cm.asCollectionData());
        } else {
            return;
        }

        // forex accounts may have either 0 or 1 as default billing id
        if (fxBillingSet.contains(1L)) {
            fxBillingSet.add(0L);
        }

        for (Account account : this.cache.getAccounts()) {
            if (account.getAccountId() == -1) {
                continue;
            }
            boolean billingUpdated = billingSet.contains(account.getBilling().getBillingId()) ||
                    fxBillingSet.contains(account.getForexBillingId()) ||
                    futuresBillingSet.contains(account.getFuturesBillingId());

            // NG OMS accounts also match a securities billing entry formed from a fixed prefix and
            // their commission schedule name, when that name is not blank.
            if (account.isNgOmsAccount()) {
                String tdaCommissionScheduleName = account.getTDASecuritiesCommissionScheduleName();
                if (StringUtils.isNotBlank(tdaCommissionScheduleName)) {
                    billingUpdated |= billingSet.contains("TDAMERITRADE-" + tdaCommissionScheduleName);
                }
            }
            if (billingUpdated) {
                this.requestDelta(account.getAccountVersion(), account.getAccountVersion());
                this.restartTimer(account.getAccountId());
            }
        }
    }

    /**
     * Every real account that uses the changed profile id as forex, securities or futures margin
     * profile re-requests its current version and restarts its timer.
     */
    private void onMarginProfileChanged(MarginProfileMessage message) {
        int profileId = message.getMarginProfileId();
        this.cache.getAccounts().stream()
                .filter(withProfileId(profileId))
                .forEach(account -> {
                    requestDelta(account.getAccountVersion(), account.getAccountVersion());
                    restartTimer(account.getAccountId());
                });

    }

    /**
     * Excludes the total account -1, which has no server-side profiles.
     */
    private static Predicate<Account> withProfileId(int profileId) {
        return account -> account.getAccountId() != -1 &&
                (account.getForexMarginProfileId() == profileId || account.getMarginProfileId() == profileId ||
                        account.getFuturesMarginProfileId() == profileId);
    }

    /**
     * Needs a currency converter, so it does nothing until one exists. The condition reads as
     * (rejected by filter and not current) or id -1: the current account stays visible even when
     * the filter rejects it, and -1 is always left out. When the map has a total account, a new
     * one is built from the visible summaries.
     */
    private void updateVisibleAndTotalAccounts() {
        if (CurrencyConverterProperty.getCurrencyConverter(cd) == null)
            return;
        List<AccountSummary> visible = new ArrayList<>();
        AccountKey current_account = CurrentAccountProperty.KEY.getAccountKey(cd);
        AccountFilter filter = AccountFilter.find(UserProperties.get(cd, UserProperty.ACCOUNT_FILTER));
        AccountMap accountMap = AccountSummaryMapProperty.KEY.getValue(cd);
        LongMap<AccountSummary> as_map = accountMap.getSummaries();
        for (AccountSummary as : as_map.values()) {
            if (!filter.accept(as) && !current_account.isReferTo(as.getAccountKey()) || as.getAccountId() == -1)
                continue;
            visible.add(as);
        }
        if (as_map.containsKey(-1L)) {
            Account total = createTotalAccount(cd, accountMap, visible);
            // Only a total account that is already cached goes through the full update path.
            // Otherwise only the summary map is updated.
            if (cache.getAccount(-1) != null)
                cacheAccountAndUpdateReferences(total);
            else {
                AccountSummaryMapProperty.KEY.setValue(cd, accountMap.replaceAccount(total));
            }
            // The total summary is listed when more than one account is visible or the total
            // account is current. For example, with visible {3} and current 3 no total is listed,
            // while visible {3, 5} gives the sorted list -1, 3, 5.
            if (visible.size() > 1 || current_account.getAccountId() == -1) {
                visible.add(total.getSummary());
            }
        }
        visible.sort(ACCOUNT_SUMMARY_COMPARATOR);
        VisibleAccountSummaryListProperty.KEY.setValue(cd, visible);
        VisibleAccountSummaryListAlwaysFireProperty.KEY.setValue(cd, visible);
    }

    /**
     * Id 0 never gets a timer. Accounts whose key reports isTDAGreenAccount wait a random 300000
     * to under 600000 ms, and all others 1800000 to under 3600000 ms. The random spread keeps
     * accounts from refreshing at the same moment.
     */
    private void restartTimer(final int account_id) {
        if (account_id == 0) // not an account
            return;
        synchronized (timers) {
            int delay;
            Account account = cache.getAccount(account_id);
            if (account != null && account.getAccountKey() != null && account.getAccountKey().isTDAGreenAccount()) {
                // when tda-green: issue delta requests every 5 to 10 minutes
                delay = (int) (5 * 60 * 1000 * (1 + Math.random()));
            } else {
                // for other accounts: every 30 to 60 minutes
                delay = (int) (30 * 60 * 1000 * (1 + Math.random()));
            }
            Timer timer = Threads.createTimer(delay, ae -> {
                // A timer that has already been replaced in the map does nothing, so a stale
                // callback cannot request a delta or reschedule.
                if (timers.get(account_id) != ae.getSource())
                    return;
                Account account1 = cache.getAccount(account_id);
                if (account1 != null && account1.getAccountId() != -1)
                    requestDelta(AccountVersion.createLatestByKey(account1.getAccountKey()), account1.getAccountVersion());
                // note that the next timer will start anew
                // even if current request will take a long time to complete
                restartTimer(account_id);
            });
            timer.setRepeats(false);
            timer.start();
            // The new timer is put into the map before the previous one is stopped, so only one
            // live timer per account stays registered.
            timer = timers.put(account_id, timer);
            if (timer != null)
                timer.stop();
        }
    }

    /**
     * Rebuilds every subscription from the current cache. Real accounts add their account topic,
     * their non-zero securities and futures margin profile ids, and their valid order entities
     * that have at least one leg. Margin profile topics include the server coordinate. The quote
     * subscription takes the cached accounts plus those order entities.
     */
    @Override
    protected void resubscribeNow() {
        Collection<String> topics = new HashSet<>();
        List<OrderBookEntity> orderBookSubscription = new ArrayList<>();
        Set<Integer> marginProfileIds = new HashSet<>();
        for (Account account : cache.getAccounts()) {
            if (account.getAccountId() != -1) {
                topics.add(AccountMessageBase.getAccountTopic(account.getAccountId()));
                List<OrderBookEntity> obes = account.getOrderBook().getValidEntities();
                for (OrderBookEntity obe : obes) {
                    if (obe instanceof OrderData && ((OrderData) obe).getLegsCount() > 0)
                        orderBookSubscription.add(obe);
                }
                if (account.getMarginProfileId() != 0) {
                    marginProfileIds.add(account.getMarginProfileId());
                }
                if (account.getFuturesMarginProfileId() != 0) {
                    marginProfileIds.add(account.getFuturesMarginProfileId());
                }
            }
        }
        orderActivationPriceUpdater.resubscribe(cache.getAccounts());

        String serverCoordinate = ServerCoordinateProperty.getServerCoordinate(cd);
        marginProfileIds.forEach(id -> topics.add(MarginProfileMessage.getMarginProfileTopic(id, serverCoordinate)));

        // subscribe to account and margin profile topics
        messageAgent.setSubscription(topics);

        int capacity = cache.size() + orderBookSubscription.size();
        Collection<Object> full_quotes = new ArrayList<Object>(capacity);
        full_quotes.addAll(cache.getAccounts());
        full_quotes.addAll(orderBookSubscription);
        fullQuoteAgent.setSubscription(full_quotes);
        resubscribeConversionRates(cache.getAccounts());
        resubscribeMarginOverridesAndRules(cache.getAccounts());
        resubscribeMarginParameters(cache.getAccounts());
    }

    /**
     * Ascending by account id, so the total account -1 sorts before all real accounts with
     * positive ids.
     */
    public static final Comparator<AccountSummary> ACCOUNT_SUMMARY_COMPARATOR = (left, right) -> {
        int leftId = left.getAccountId();
        int rightId = right.getAccountId();
        return Integer.compare(leftId, rightId);
    };

    @Override
    protected void makeTransfers(Collection<Transfer> transfers) {
        // Transfers are passed through ValidationUtils.sanitizeTransfers before sending, and the
        // response goes to requestCompleted.
        new Request(this, cd, AccountManagementDescriptor.MAKE_TRANSFERS_WITH_RESULT,
            new Object[] {
                ValidationUtils.sanitizeTransfers(transfers)
            }).setListener(this).send();
    }

    @Override
    protected void adjustDemoAccount(AdjustDemoAccountInfo adjustDemoAccountInfo) {
        new Request(this, cd, AccountManagementDescriptor.AJUST_DEMO_ACCOUNT,
            new Object[] { adjustDemoAccountInfo }).setListener(this).send();
    }

    /**
     * Returns the account with specified <code>account_id</code> from the cache if present.
     * Otherwise takes it from the account summary map, or requests it from the server
     * and returns an empty placeholder account. Returns <code>null</code> for unknown accounts.
     */
    @Override
    protected Account getAccount(int account_id) {
        // Id 0 is treated as no account.
        if (account_id == 0)
            return null;
        Account account = cache.getAccount(account_id);
        if (account != null)
            return account;
        if (account_id == -1) {
            // Building the total account also touches every member account, so they are cached or
            // requested.
            return getOrCreateTotalAccount(); // for total account, we need to cache related accounts
        }
        AccountSummary as = AccountSummaryMapProperty.KEY.getAccountSummary(cd, account_id);
        if (as == null)
            return null;

        // Validate if the account is loaded
        account = AccountSummaryMapProperty.KEY.getAccount(cd, account_id);
        if (account != null) {
            // An account already loaded in the summary map is cached right away.
            cacheAccountAndUpdateReferences(account);
        } else {
            // check account limiter
            if (limiter.shouldRequest(account_id)) {
                // mark that account info is requested
                limiter.registerRequest(account_id);
                // send packed request
                new Request(this, cd, AccountManagementDescriptor.GET_ACCOUNT_PACKED,
                    new Object[] { AccountVersion.createLatestByKey(as.getAccountKey()) }).
                    setListener(this).send();
                // The timer is restarted after the packed request so a refresh does not send a
                // second full request soon after.
                restartTimer(account_id); // restart timer so we don't issue unnecessary PacketRequests
            }

            // The placeholder with no positions and an empty order book is returned but not
            // cached. Until the packed response arrives, every call builds a new one.
            account = new Account(as, Collections.emptyMap(), OrderBook.EMPTY);
        }

        return account;
    }

    /**
     * Returns null when the summary map holds no total account. Otherwise every member id is
     * passed through getAccount, so each member is cached or requested, and then the total account
     * from the map is cached.
     */
    protected Account getOrCreateTotalAccount() {
        AccountMap map = AccountSummaryMapProperty.KEY.getValue(cd);
        Account account = map.getAccount(-1);
        if (account == null)
            return null;
        for (LongIterator it = map.getSummaries().longKeySet().longIterator(); it.hasNext(); ) {
            int id = (int)it.nextLong();
            if (id == -1)
                continue;
            getAccount(id);
        }

        cacheAccountAndUpdateReferences(account);
        return account;
    }

    /**
     * Financing data per day is not used by account calculations here.
     */
    public void financingDataReceived(int dayId) {
        // no need to handle this event here
    }

    @Override
    public void profilesUpdated() {
        // Assume that financing profile was updated. Let's update financing profiles
        log.info("Financing profile was updated, refreshing profiles for all accounts");
        for (Account account : cache.getAccounts()) {
            FinancingProfile oldProfile = account.getAccountDerivedProperties().getFinancingProfile();
            // The comparison is by identity. Only a different profile object returned by the agent
            // is written into the summary.
            FinancingProfile updated = financingDataAgent.getProfile(oldProfile);
            if (oldProfile != updated) {
                account.getSummary().setFinancingProfile(updated);
            }
        }
    }

    /**
     * Handles only GET_ACCOUNT_GROUP responses. Errors are logged and leave pmGroups unchanged, so
     * the group is requested again on the next rebuild.
     */
    private class PMGroupsRequestListener implements RequestListener<Request> {
        public void requestCompleted(Request request) {
            if (request.checkError()) {
                log.warn("Error during account group request", request.getError());
                return;
            }
            if (request.getMethod() == AccountManagementDescriptor.GET_ACCOUNT_GROUP) {
                IntSet result = (IntSet) request.getResult();
                // The master id is read back from the first request parameter, as set in
                // requestPMGroup.
                int accountId = (Integer) request.getParams()[0];
                if (result != null) {
                    pmGroups.put(accountId, result);
                    rebuildPMBlockAccounts();
                } else {
                    // An empty set marks the group as known but empty. No rebuild follows, so the
                    // block account keeps its current member group.
                    pmGroups.put(accountId, new IntHashSet());
                }
            }
        }
    }
}
