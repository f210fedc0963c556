/*
 * Drives the account statement for one context. It keeps a current account, the state on the
 * interval's "to" day, and a historical account, the state on its "since" day, and reacts to the
 * date interval, privacy, on-demand and current-account properties. In live mode the account comes
 * from a SingleAccountAgent. In historic mode snapshots are requested from the central and arrive
 * through processAccountEvent. Every change refreshes the account-history subscription and
 * schedules listener.updateAccount through a DelayedInvoker, with Updater carrying the hard-reset
 * flag and holding notifications back while deactivated. initialize must run first, because most
 * paths dereference the listener and the sub agents.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.centrals.ConversionRateCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AbstractAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountHistoryAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountHistoryListener;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandAgent;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.DelayedInvoker;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class AccountStatementAgent extends BaseAgent<AccountStatementCentral> implements
    PropertyListener, AccountHistoryListener, AccountListener {

    private static final long MIN_DELAY_MS = 50;
    private static final long MAX_DELAY_MS = 250;

    /**
     * These keys are added with addAndFireListener on activate and removed on deactivate. They
     * feed propertyFired.
     */
    private static final List<PropertyKey<?>> KEYS_TO_LISTEN = Arrays.asList(
        DaysModel.INTERVAL_KEY,
        PrivacyModeProperty.KEY, OnDemandModeProperty.KEY, CurrentAccountProperty.KEY
    );

    private final DelayedInvoker invoker;
    private final Updater updater = new Updater();
    protected Account currentAccount;
    protected Account historicalAccount;
    protected AbstractAccountAgent accountAgent;
    protected ForexHistoricConversionRateAgent forexRatesAgent;
    protected AccountHistoryAgent accountHistoryAgent;
    protected AccountStatementListener listener;

    public AccountStatementAgent(@NotNull ContextDescriptor cd) {
        this(cd, MIN_DELAY_MS, MAX_DELAY_MS);
    }

    /**
     * Lets callers in this package choose the delay bounds given to the DelayedInvoker.
     */
    AccountStatementAgent(@NotNull ContextDescriptor cd, long minDelay, long maxDelay) {
        super(cd, AccountStatementCentral.KEY);
        invoker = new DelayedInvoker(minDelay, maxDelay);
    }

    public boolean isInitialized() {
        // listener is assigned only in initialize, so a non-null listener marks the agent as
        // initialized.
        return listener != null;
    }

    /**
     * Initializes the agent, creates the sub agents and fetches accounts
     */
    public void initialize(@NotNull AccountStatementListener listener) {
        this.listener = listener;
        // The filter reads the current account id from the property each time it runs, so it
        // follows later account switches.
        accountAgent = new SingleAccountAgent(cd, account -> account.getAccountId() == CurrentAccountProperty.KEY.getAccountId(cd));
        accountHistoryAgent = new AccountHistoryAgent(cd);
        forexRatesAgent = new ForexHistoricConversionRateAgent(cd);

        accountAgent.setListener(this);
        accountHistoryAgent.setListener(this);

        // Runs after the listener and sub agents are assigned, because the listeners added here
        // can reach datesChanged and refreshOrderBook, which use them.
        activate();

        new OnDemandAgent(cd).setListener(major -> {
            if (major)
                updateAccountFromCD();
        });

        // The first date handling is deferred and soft. It sends the since-day request only if the
        // interval reports a changed since date, and it does not reload the account.
        Threads.invokeLater(() -> datesChanged(false));

        updateAccountFromCDWhenLoaded();
    }

    private void updateAccountFromCDWhenLoaded() {
        // waits until the current account summary is available, then updates the account once
        //  and stops listening
        EventController done = new EventController();
        cd.addAndFireListener(AccountSummaryMapProperty.KEY, new PropertyListener() {
            @Override
            public void propertyFired(PropertyKey<?> key) {
                if (AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd) != null) {
                    if (!done.busy()) {
                        // update only if account is still null and the mode is not historic
                        if (currentAccount == null && !isHistoricMode())
                            updateAccountFromCD();
                        done.enter();
                    }
                    // The listener removes itself once a summary exists, even when the update was
                    // skipped because an account was already set or the mode was historic.
                    cd.removeListener(AccountSummaryMapProperty.KEY, this);
                }
            }
        });
    }

    public void onNotesUpdated() {
        if (accountHistoryAgent != null)
            accountHistoryAgent.onNotesUpdated();
    }

    public void activate() {
        // Listeners are added only on a real inactive-to-active transition, so repeated calls
        // never register them twice.
        if (updater.activate())
            KEYS_TO_LISTEN.forEach(prop -> cd.addAndFireListener(prop, this));
    }

    public void deactivate() {
        if (updater.deactivate())
            KEYS_TO_LISTEN.forEach(prop -> cd.removeListener(prop, this));
    }

    protected void sendHistoricRequestEnd() {
        // If the central accepts the request, currentAccount is cleared until the to-day snapshot
        // arrives through processAccountEvent.
        int dayId = getToDayId();
        if (central != null && central.requestHistoricAccount(dayId))
            currentAccount = null;
    }

    protected void sendHistoricRequestStart() {
        // When since equals to, the to-day snapshot also serves as the historical account, so no
        // separate request is made.
        if (isTrivialDateInterval())
            return;
        int dayId = getSinceDayId();
        if (central != null && central.requestHistoricAccount(dayId))
            historicalAccount = null;
    }

    public void processAccountEvent(Account account, int historicDayId) {
        if (account.getAccountId() != CurrentAccountProperty.KEY.getAccountId(cd))
            return;
        int day_id = getToDayId();
        int sinceId = getSinceDayId();
        // In live mode, or for a snapshot of some other day, the event can only become the
        // historical account. For example, with an interval of days 100 to 105 in historic mode,
        // an event for day 100 sets historicalAccount and one for day 105 falls through to become
        // currentAccount.
        if ((DaysModel.isLive(cd) || day_id != historicDayId)) {
            if (sinceId == historicDayId) {
                historicalAccount = account;
                // A hard-reset update is scheduled only when the loaded current account has the
                // same id.
                if (getCurrentAccountId() == account.getAccountId())
                    invoker.invokeDelayed(updater.arm());
            }
            return;
        }
        currentAccount = account;
        setForexRates(day_id, (synchDayId) -> {
            // Rates may arrive after the interval has moved, so remargining happens only if the
            // to-day is still the one requested.
            if (central != null && synchDayId.intValue() == getToDayId())
                central.remargin(currentAccount, CurrencyConverterProperty.KEY.getValue(cd));
        });
        setFuturesCash(account, day_id);
        refreshOrderBook();
        // With a trivial interval, for example 105 to 105, the same snapshot fills both ends.
        if (sinceId == historicDayId)
            historicalAccount = account;
        invoker.invokeDelayed(updater.arm());
    }

    public void failLoadAccountHistoric() {
        listener.failLoadAccount();
    }

    private void setFuturesCash(Account account, int day_id) {
        // No futures cash is computed for today's state.
        if (isToday(day_id))
            return;
        if (!AccountStatementCentral.isFuturesCashDisplayed(cd, account.getAccountKey()))
            return;
        double futuresCash = 0;
        // Sums the previous-session end cost of visible TOS futures positions. Two such positions
        // at 1000 and -250 give 750.
        for (Position position : account.getPositionsBySystem(AccountSystem.TOS)) {
            if (!position.getUnderlying().getInstrument().isFuture() || position.isHidden())
                continue;
            futuresCash += position.getBalance(0).getPreviousSessionEndCost();
        }
        account.getCalculatedRunningValues().setFuturesCash(futuresCash);
    }

    private void resetForexRates() {
        ConversionRateCentral central = ConversionRateCentral.KEY.getValue(cd);
        // Restores the live converter when a ConversionRateCentral exists. Otherwise the property
        // is left as it is.
        if (central != null)
            CurrencyConverterProperty.KEY.setValue(cd, central.getCurrencyConverter());
    }

    private void setForexRates(int day_id, Consumer<Integer> notifier) {
        if (isToday(day_id))
            return;

        // The historic converter is installed before the rates are requested, and the notifier
        // runs for the requested day once rates come.
        ForexHistoricCurrencyConverter converter = new ForexHistoricCurrencyConverter(day_id, forexRatesAgent);
        CurrencyConverterProperty.KEY.setValue(cd, converter);
        forexRatesAgent.requestRatesForDay(day_id, notifier);
    }

    private int getCurrentAccountId() {
        // 0 stands for "no account". accountChanged compares incoming ids against this value.
        return getCurrentAccount() != null ? getCurrentAccount().getAccountId() : 0;
    }

    Account getCurrentAccount() {
        return currentAccount;
    }

    Account getHistoricalAccount() {
        return isTrivialDateInterval() ? getCurrentAccount() : historicalAccount;
    }

    protected boolean isTrivialDateInterval() {
        return getSinceDayId() == getToDayId();
    }

    protected void datesChanged(boolean hardReset) {
        // Runs first so that a live interval never keeps a historic converter left by
        // processAccountEvent.
        if (DaysModel.isLive(cd)) {
            // to ensure forex rates in CD don't stay historical
            resetForexRates();
        }
        if (getInterval().isSinceDateChanged())
            sendHistoricRequestStart();

        // A hard reset reloads the account: from the account agent when not historic, otherwise by
        // requesting the to-day snapshot.
        if (hardReset) {
            if (!isHistoricMode())
                updateAccountFromCD();
            else
                sendHistoricRequestEnd();
        }
        refreshOrderBook();
        listener.datesChanged();
        // A hard reset arms the Updater so the listener receives true. A soft change keeps
        // whatever flag is already pending.
        invoker.invokeDelayed(hardReset ? updater.arm() : updater);
    }

    protected void refreshOrderBook() {
        if (getCurrentAccount() != null && getCurrentAccount().isVirtual()) {
            // For virtual accounts, the history agent is pushed an accountChanged with no affected
            // symbols before the subscription is reset.
            accountHistoryAgent.accountChanged(true, getCurrentAccount(), Collections.emptySet());
        }
        // In live mode the subscription has an open end of Integer.MAX_VALUE instead of the
        // to-day.
        int endDayId = DaysModel.isLive(cd) ? Integer.MAX_VALUE : getToDayId();
        accountHistoryAgent.setSubscription(getCurrentAccountId(), getSinceDayId(), endDayId);
        accountHistoryChanged(accountHistoryAgent);
    }

    protected void updateAccountFromCD() {
        // In historic mode the account must come from the central, so a hard date reset requests
        // the snapshot.
        if (isHistoricMode()) {
            datesChanged(true);
            return;
        }
        Account cdAccount = accountAgent.getAccount(CurrentAccountProperty.KEY.getAccountId(cd));
        // A reference comparison: refresh and notify only when the agent returns a different
        // object.
        if (cdAccount != currentAccount) {
            currentAccount = cdAccount;
            refreshOrderBook();
            invoker.invokeDelayed(updater.arm());
        }
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        if (account.getAccountId() != getCurrentAccountId()) {
            return;
        }
        // In historic mode the update is ignored when the held snapshot's version is not older,
        // its day is earlier than the update's, or the update's day is after the local to-day.
        // Otherwise both snapshots are requested again rather than taking the pushed account.
        if (isHistoricMode() && currentAccount != null) {
            if (currentAccount.getHistoricVersion() >= account.getHistoricVersion() ||
                currentAccount.getHistoricDayId() < account.getHistoricDayId() ||
                account.getHistoricDayId() > getLocalToDayId()) {
                return;
            }
            sendHistoricRequestStart();
            sendHistoricRequestEnd();
            return;
        }
        currentAccount = account;
        invoker.invokeDelayed(hardReset ? updater.arm() : updater);
    }

    @Override
    public void accountHistoryChanged(AccountHistoryAgent agent) {
        listener.accountHistoryChanged(agent);
    }

    @Override
    public void propertyFired(PropertyKey<?> property) {
        if (property == DaysModel.INTERVAL_KEY) {
            // Only a change of the to-date forces a hard reset. A since-only change stays soft.
            datesChanged(getInterval().isToDateChanged());
            return;
        }
        if (property == OnDemandModeProperty.KEY) {
            // cleanup date interval
            DaysModel.KEY.getValue(cd).reset();
            updateAccountFromCD();
            return;
        }
        if (property == CurrentAccountProperty.KEY) {
            // cleanup date interval
            if (CurrentAccountProperty.KEY.getAccountId(cd) == -1)
                DaysModel.KEY.getValue(cd).reset();
            updateAccountFromCD();
            return;
        }
        if (property == PrivacyModeProperty.KEY) {
            // Privacy changes only re-notify, without arming a hard reset.
            invoker.invokeDelayed(updater);
            return;
        }

    }

    private boolean isHistoricMode() {
        // Historic means the interval is not live and on-demand mode is off.
        return !DaysModel.isLive(cd) && !OnDemandModeProperty.KEY.isOnDemand(cd);
    }

    @NotNull
    protected DaysModel.DateInterval getInterval() {
        return DaysModel.INTERVAL_KEY.getValue(cd);
    }

    protected int getSinceDayId() {
        return getServerDayId(getSinceDate());
    }

    protected int getToDayId() {
        return getServerDayId(getToDate());
    }

    private int getLocalToDayId() {
        // Uses the local calendar, unlike the server day ids used elsewhere. Only accountChanged
        // uses it.
        return getLocalDayId(getToDate());
    }

    @NotNull
    private Date getSinceDate() {
        return getInterval().getSinceDate();
    }

    @NotNull
    private Date getToDate() {
        return getInterval().getToDate();
    }

    private static boolean isToday(int dayId) {
        return TimeDef.SERVER.today().day_id == dayId;
    }

    private static int getServerDayId(@NotNull Date date) {
        return getDayId(TimeDef.SERVER, date);
    }

    private static int getLocalDayId(@NotNull Date date) {
        return getDayId(Timing.LOCAL, date);
    }

    private static int getDayId(@NotNull Timing timing, @NotNull Date date) {
        return timing.getByTime(date.getTime()).day_id;
    }

    public interface AccountStatementListener {
        void datesChanged();

        void accountHistoryChanged(AccountHistoryAgent accountHistoryAgent);

        void updateAccount(boolean dateChangedAsWell);

        void failLoadAccount();
    }

    /**
     * Coalesces update requests. hardReset stays set from arm() until the listener is called, so
     * an armed run followed by a plain run still delivers true.
     */
    private class Updater implements Runnable {
        private boolean hardReset;
        private boolean activated;
        private boolean needToNotify;

        boolean activate() {
            boolean changed = !activated;
            activated = true;
            // Activation flushes a notification that arrived while inactive.
            if (changed && needToNotify)
                notifyListener();
            return changed;
        }

        boolean deactivate() {
            boolean changed = activated;
            activated = false;
            return changed;
        }

        Updater arm() {
            hardReset = true;
            return this;
        }

        @Override
        public void run() {
            // While inactive, the request is only remembered for activate().
            if (activated) {
                notifyListener();
            } else
                needToNotify = true;
        }

        private void notifyListener()
        {
            listener.updateAccount(hardReset);
            // Both flags are cleared only after the listener call, so the next update starts soft.
            hardReset = false;
            needToNotify = false;
        }
    }
}
