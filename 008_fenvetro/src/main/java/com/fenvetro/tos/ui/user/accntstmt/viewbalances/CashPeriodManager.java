/*
 * Keeps one account's statement rows for a day-id range in the listener's entity list, and leaves
 * fetching to subclasses through sendRequest. Account selection, setPeriod, hard-reset account
 * events and database price changes each decide which day range to request. oldStartDayId and
 * oldEndDayId track the range already covered, so setPeriod asks only for the uncovered days. When
 * an answer arrives, updateValues keeps existing rows outside the answered range, adds the new
 * ones through processNewStatements, sorts with the comparator, wraps each in a StatementNode and
 * notifies the listener.
 */
package com.fenvetro.tos.ui.user.accntstmt.viewbalances;

import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.util.DelayedInvoker;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class CashPeriodManager implements AccountListener {
    @NonNls
    protected static final Logging LOG = Logging.getLogging(CashPeriodManager.class);

    public final static int MAX_RANDOM_DELAY = 5000;
    /**
     * The first constructor argument is drawn from 0 up to 5000 and the second from 5000 up to
     * 8000, so each instance gets different values.
     */
    private final DelayedInvoker invoker = new DelayedInvoker((int)(Math.random() * MAX_RANDOM_DELAY), (int) (Math.random() * (MAX_RANDOM_DELAY - 2000)) + 5000);

    protected final Timing timing = TimeDef.SERVER;
    protected final CashPeriodManagerListener listener;

    protected AccountVersion currentAccount;
    protected final ContextDescriptor cd;

    private final Comparator<Statement> comparator;

    protected boolean hasFuturesPosition;
    /**
     * Both ends default to today's server day id, so the initial period is a single day.
     */
    protected int startDayId = timing.today().day_id;
    protected int endDayId = timing.today().day_id;
    /**
     * These hold the range passed to the last setPeriod; clearValues zeroes them, so the next
     * setPeriod after day 0 falls through to one full request.
     */
    protected int oldStartDayId;
    protected int oldEndDayId;
    protected boolean enabled;
    protected boolean valuesUpdated; //typically it starts with false and turns true

    /**
     * The lambda reads startDayId and endDayId when it runs, so a delayed run requests the period
     * current at that moment.
     */
    private final Runnable onPriceUpdater = () -> sendRequest(startDayId, endDayId);

    protected CashPeriodManager(@NotNull ContextDescriptor cd, @NotNull Comparator<Statement> comparator, @NotNull CashPeriodManagerListener listener) {
        this.cd = cd;
        this.comparator = comparator;
        this.listener = listener;
    }

    public ArrayEntityList<StatementNode> getEntityList() {
        return listener.getEntityList();
    }

    /**
     * An id of 0 drops the selection without clearing the list; other ids resolve through the
     * subclass's getAccount, and a null result also just drops the selection.
     */
    public void setCurrentAccountId(int account) {
        if (account == 0) {
            currentAccount = null;
            return;
        }

        setCurrentAccountId(getAccount(account));
    }

    public void setCurrentAccountId(Account account) {
        if (account == null) {
            currentAccount = null;
            return;
        }
        if (currentAccount != null && account.getAccountId() == currentAccount.getAccountId()) {
            //same account selected again: avoid a second sendRequest
            return;
        }

        // On the first selection no request is sent here; data is fetched later by setEnabled or
        // setPeriod.
        boolean firstTime = currentAccount == null;
        currentAccount = account.getAccountVersion();
        // The account is looked up again by id so that a newer version held by getAccount replaces
        // the one passed in.
        Account updatedAccount = getAccount(account.getAccountId());
        if (updatedAccount != null)
            currentAccount = updatedAccount.getAccountVersion(); //may have new version
        hasFuturesPosition = hasFuturesPosition(account);

        // Clearing also resets the covered range, so rows from the previous account are never
        // merged into the new one.
        clearValues();

        LOG.debug("current: " + currentAccount.getVersion() + " historic: " + currentAccount.getHistoricVersion());
        if (!firstTime)
            sendRequest(startDayId, endDayId);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled && !valuesUpdated) {
            sendRequest(startDayId, endDayId);
            // valuesUpdated is set inside updateValues
        }
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Only hard resets for the selected account with a positive id are handled.
        if (currentAccount == null || account.getAccountId() != currentAccount.getAccountId() || account.getAccountId() <= 0 || !hardReset)
            return;

        hasFuturesPosition = hasFuturesPosition(account);
        // A higher historic version re-requests the whole period; a higher current version only
        // re-requests from the account's last day. Example: period 100..110, last day 105 gives a
        // request for 105..110; with end 103 nothing is requested.
        if (account.getHistoricVersion() > currentAccount.getHistoricVersion()) {
            currentAccount = account.getAccountVersion();
            sendRequest(startDayId, endDayId);
        } else if (account.getVersion() > currentAccount.getVersion() && endDayId >= account.getLastDayId()) {
            currentAccount = account.getAccountVersion();
            sendRequest(account.getLastDayId(), endDayId);
        }
    }

    public void setPeriod(Date dateStart, Date dateEnd) {
        setPeriod(getDayId(dateStart.getTime()), getDayId(dateEnd.getTime()));
    }

    /**
     * A reversed range is ignored and changes no state.
     */
    public void setPeriod(int startDayId, int endDayId) {
        if (startDayId > endDayId)
            return;

        this.startDayId = startDayId;
        this.endDayId = endDayId;

        // The subclass sees the new range before any request is sent.
        keepValues(startDayId, endDayId);

        if (startDayId >= oldStartDayId && endDayId <= oldEndDayId) {
            // the cached range covers it; nothing to request
        } else if (endDayId >= oldStartDayId && startDayId <= oldEndDayId) {
            if (startDayId < oldStartDayId)
                sendRequest(startDayId, oldStartDayId - 1);
            if (endDayId > oldEndDayId)
                sendRequest(oldEndDayId + 1, endDayId);
        } else {
            sendRequest(startDayId, endDayId);
        }
        this.oldStartDayId = startDayId;
        this.oldEndDayId = endDayId;
    }

    /**
     * Stops at the first position whose underlying instrument is a future; an account with no
     * positions gives false.
     */
    protected static boolean hasFuturesPosition(Account account){
        boolean futuresPosition = false;
        for (Position position : account.getPositions().values()) {
            if (position.getUnderlying().getInstrument().isFuture()) {
                futuresPosition = true;
                break;
            }
        }
        return futuresPosition;
    }

    protected abstract void sendRequest(int startDayId, int endDayId);

    protected abstract void keepValues(int startDayId, int endDayId);

    protected abstract Account getAccount(int accountId);

    /**
     * valuesUpdated is left as it is here, so setEnabled does not re-request after a clear once
     * values have arrived.
     */
    protected void clearValues() {
        getEntityList().setEntities(Collections.emptyList());

        oldStartDayId = 0;
        oldEndDayId = 0;

        listener.entityListUpdated();
    }

    /**
     * currentAccount must be set, since its account key goes into each node. Example: rows for
     * days 100..110 and a request for 105..110 keep days 100..104 and take the rest from
     * newStatements.
     */
    protected void updateValues(Collection<Statement> newStatements, Currency currency, int requestFromDayId, int requestToDayId) {
        List<Statement> result = new ArrayList<>();

        processExistStatements(result, getEntityList(), requestFromDayId, requestToDayId);
        processNewStatements(result, newStatements, requestFromDayId, requestToDayId);

        result.sort(comparator);

        List<StatementNode> newEntityList = new ArrayList<>();
        for (Statement statement : result) {
            newEntityList.add(new StatementNode(statement, currency, currentAccount.getAccountKey()));
        }

        getEntityList().setEntities(newEntityList);

        valuesUpdated = true;
        listener.entityListUpdated();
    }

    /**
     * Bounds are inclusive: a row on requestFromDayId or requestToDayId is dropped and expected to
     * come back in the new statements.
     */
    protected void processExistStatements(List<Statement> result, Collection<StatementNode> existStatements, int requestFromDayId, int requestToDayId) {
        for (StatementNode node : existStatements) {
            int dayId = node.getStatement().getTradeDayId();
            if (dayId < requestFromDayId || dayId > requestToDayId)
                result.add(node.getStatement());
        }
    }

    protected abstract void processNewStatements(List<Statement> result, Collection<Statement> newStatements, int requestFromDayId, int requestToDayId);

    protected int getDayId(long time) {
        return timing.getByTime(time).day_id;
    }

    /**
     * Only reacts for accounts with a futures position, and only to days no older than yesterday
     * that lie from startDayId - 1 through endDayId. Example: for period 100..110, day 99 passes
     * and day 98 is ignored.
     */
    protected void onDbPriceChanged(Integer dayId) {
        if (dayId < TimeDef.SERVER.today().day_id - 1 || !hasFuturesPosition ||
            startDayId - 1 > dayId || endDayId < dayId)
        {
            return;
        }

        // The re-request goes through the delayed invoker instead of running straight away.
        invoker.invokeDelayed(onPriceUpdater);
    }
}
