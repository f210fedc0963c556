/*
 * Keeps one account's orders and executions for a day range in an order book, fed by the account's
 * live order book and by server requests for historic books. Account events arrive through
 * accountChanged and server replies through requestCompleted. Both merge into book through
 * updateData, which re-filters to the range and tells the single listener. setSubscription chooses
 * the account and range and requests only the days not yet covered. A repeating timer, running
 * while an account central is attached, re-requests the whole range for NGOMS accounts whose notes
 * may have changed, and it changes version and notes state only inside synchronized(this).
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.TradingEntity;
import com.fenvetro.tos.data.orderbookaccessor.OrderBookAccessorFactory;
import com.fenvetro.tos.invoker.beans.OrderBookLookupDescriptor;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AccountHistoryAgent implements RequestListener<Request>, AccountListener {

    /**
     * One minute between polls.
     */
    private static final int POLLING_INTERVAL_MS = 60000;

    protected final ContextDescriptor cd;
    private AccountHistoryListener listener;
    /**
     * Integer.MIN_VALUE makes any real version compare greater, so the first hard reset for an
     * account takes the historic-version branch and loads the full range.
     */
    protected static final int VERSION_UNDEFINED = Integer.MIN_VALUE;
    /**
     * Zero means no account is chosen; requestTimeInterval ignores ids of zero or below.
     */
    protected int currentAccountId = 0;
    protected int currentVersion = VERSION_UNDEFINED;
    protected int currentHistoricVersion = VERSION_UNDEFINED;
    /**
     * Holds currentVersion as of the last full historic request; the timer reloads only when
     * currentVersion has moved past it.
     */
    protected int notesVersion = VERSION_UNDEFINED;
    /**
     * While set, the next version bump of an NGOMS account reloads the whole range instead of just
     * the newest days.
     */
    protected boolean isNotesDirty;

    /**
     * Both bounds are inclusive; filterData takes day_start of the first and day_end of the last.
     */
    protected int startDayId;
    protected int endDayId;

    protected OrderBook book;

    // cached order history, rebuilt when dirty
    private List<OrderData> orders;
    /**
     * Starts true so the first getOrderHistory call builds the list.
     */
    private boolean isDirty = true;

    public AccountHistoryAgent(ContextDescriptor cd) {
        this.cd = cd;
        // An empty book lets size(), filterData and the getters work before any data arrives.
        book = OrderBook.createOrderBook(Collections.emptyList(), GlobalTimingConfigurationProperty.getTimingContext(cd));
        // The predicate reads currentAccountId each time it is called, so changing the account in
        // setSubscription redirects events without a new agent.
        new SingleAccountAgent(cd, account -> account.getAccountId() == currentAccountId)
                .setListener(this);
        createPollingTimer();
    }

    private void createPollingTimer() {
        Timer pollingTimer = Threads.createTimer(POLLING_INTERVAL_MS, e -> {
            synchronized (this) {
                if (isNgOmsAccount() && isPollingAllowed()) {
                    // With notesVersion 5 and currentVersion 7 the range is reloaded now; if they
                    // are equal, only the dirty flag is set, so the next version bump in
                    // accountChanged does the reload.
                    if (notesVersion < currentVersion) {
                        requestHistoricOrderBook();
                    }
                    isNotesDirty = true;
                }
            }
        });
        pollingTimer.setRepeats(true);
        // The timer runs while the context reaches an account central, so detaching the context
        // (closing the view) stops it and releases this agent, and attaching it again restarts it.
        cd.addAndFireListener(AccountCentral.KEY, key -> {
            if (AccountCentral.KEY.getValue(cd) != null)
                pollingTimer.start();
            else
                pollingTimer.stop();
        });
    }

    public void setListener(AccountHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Only hard resets of the current account matter here.
        if (!hardReset || account.getAccountId() != currentAccountId) {
            return;
        }
        // Virtual accounts take the account's own book whole and never go to the server.
        if (account.isVirtual()) {
            book = account.getOrderBook();
            filterData();
            notifyListeners();
        } else {
            synchronized (this) {
                // A newer historic version reloads the whole range and also catches currentVersion
                // up.
                if (account.getHistoricVersion() > currentHistoricVersion) {
                    currentVersion = account.getVersion();
                    currentHistoricVersion = account.getHistoricVersion();
                    requestHistoricOrderBook();
                } else if (account.getVersion() > currentVersion) {
                    currentVersion = account.getVersion();
                    if (isNgOmsAccount() && isNotesDirty) {
                        requestHistoricOrderBook();
                    } else if (endDayId >= account.getLastDayId()) {
                        requestTimeInterval(account.getLastDayId(), endDayId);
                    } // else data is outside requested time period
                } else if (isNgOmsAccount() && account.getVersion() == currentVersion) {
                    updateData(account.getOrderBook());
                }
            }
        }
    }

    public void onNotesUpdated() {
        synchronized (this) {
            isNotesDirty = true;
        }
    }

    private boolean isPollingAllowed() {
        return UserPassportProperty.isAllowed(cd, FeaturePermission.ENABLE_NGOMS_HISTORICAL_NOTES_POLLING);
    }

    private boolean isNgOmsAccount() {
        Account account = AccountAgent.getAccount(cd, currentAccountId);
        return account != null && account.isNgOmsAccount();
    }

    /**
     * The flag and version are recorded before the request goes out; callers hold the lock.
     */
    private void requestHistoricOrderBook() {
        isNotesDirty = false;
        notesVersion = currentVersion;
        requestTimeInterval(startDayId, endDayId);
    }

    @Override
    public void requestCompleted(Request request) {
        // Failed requests are dropped and are not retried here.
        if (request.checkError())
            return;

        if (request.getMethod() == OrderBookLookupDescriptor.GET_ORDER_BOOK_HISTORIC) {
            // The first parameter is the AccountVersion sent in requestTimeInterval; replies for
            // an account that is no longer current are discarded.
            AccountVersion account_version = (AccountVersion)request.getParams()[0];
            if (account_version.getAccountId() != currentAccountId)
                return;

            updateData((OrderBook)request.getResult());
        }
    }

    protected void requestTimeInterval(int fromDayId, int toDayId) {
        if (currentAccountId <= 0)
            return;
        if (fromDayId > toDayId)
            return;
        Account account = AccountAgent.getAccount(cd, currentAccountId);
        if (account == null || account.isVirtual())
            return;
        // Days from lastDayId onward come from the live book, and the server is asked only for
        // earlier days. For the range 90..100 with lastDayId 100, the live book is merged and
        // 90..99 is requested.
        if (toDayId >= account.getLastDayId()) {
            updateData(account.getOrderBook());
            toDayId = account.getLastDayId() - 1;
        }
        if (fromDayId > toDayId)
            return;

        new Request(this, cd, OrderBookLookupDescriptor.GET_ORDER_BOOK_HISTORIC, new Object[] {
            account.getAccountVersion(), fromDayId, toDayId
        }).setListener(this).send();
    }

    protected void filterData() {
        // The window runs from the start of the first day to the end of the last day, both
        // inclusive.
        long start_time = Timing.LOCAL.getById(startDayId).day_start;
        long end_time = Timing.LOCAL.getById(endDayId).day_end;
        List<OrderBookEntity> valid_entities =
            OrderBook.combineEntities(
                book.getValidEntities(),
                book.getHiddenEntities());
        List<OrderBookEntity> new_data = new ArrayList<>(valid_entities.size());
        // Executions are kept by their time. Non-cancel orders are kept if they opened by the end
        // and are either still open (close time 0) or closed on or after the start.
        for (OrderBookEntity entity : valid_entities) {
            if (entity instanceof ExecutionData) {
                ExecutionData exec = (ExecutionData)entity;
                long exec_time = exec.getTime();
                if (exec_time >= start_time && exec_time <= end_time)
                    new_data.add(exec);
            } else {
                TradingEntity order_data = (TradingEntity)entity;
                if (entity instanceof OrderData) {
                    if (((OrderData)order_data).isCancel())
                        continue;
                }
                long close_time = order_data.getCloseTime();
                if (order_data.getTime() <= end_time && (close_time == 0 || close_time >= start_time))
                    new_data.add(entity);
            }
        }
        book = OrderBook.createOrderBook(new_data,
                OrderBookAccessorFactory.getOrderBookAccessorProvider(
                        Utils.isTDAMode(cd), Utils.isSchwabPlatform(cd)
                ),
                GlobalTimingConfigurationProperty.getTimingContext(cd));
    }

    protected void notifyListeners() {
        // Marks the cached order list stale before telling the listener.
        isDirty = true;
        if (listener != null)
            listener.accountHistoryChanged(this);
    }

    protected void updateData(OrderBook book) {
        // Merges the incoming book into the current one, then trims to the range; in the check
        // below, book is the parameter, so listeners are told only when something arrived.
        this.book = this.book.getUpdatedOrderBook(book, GlobalTimingConfigurationProperty.getTimingContext(cd));
        filterData();

        if (!book.isEmpty())
            notifyListeners();
    }

    public void setSubscription(int account_id, int start_day_id, int end_day_id) {
        // Read before the lock, so the comparison at the end reflects everything done inside it.
        int size_before = book.size();
        synchronized (this) {
            int oldStartDayId = startDayId;
            int oldEndDayId = endDayId;
            startDayId = start_day_id;
            endDayId = end_day_id;
            // A new account resets all versions, the notes state and the book, then requests the
            // whole range.
            if (currentAccountId != account_id) {
                currentAccountId = account_id;
                currentVersion = VERSION_UNDEFINED;
                currentHistoricVersion = VERSION_UNDEFINED;
                notesVersion = VERSION_UNDEFINED;
                isNotesDirty = false;
                book = OrderBook.createOrderBook(Collections.emptyList(),
                        OrderBookAccessorFactory.getOrderBookAccessorProvider(
                                Utils.isTDAMode(cd), Utils.isSchwabPlatform(cd)), GlobalTimingConfigurationProperty.getTimingContext(cd));
                requestTimeInterval(start_day_id, end_day_id);
            } else if (end_day_id < oldStartDayId || start_day_id > oldEndDayId) {
                requestTimeInterval(start_day_id, end_day_id);
            } else {
                // Overlap, e.g. old 10..20 and new 5..25: only 5..9 and 21..25 are requested.
                if (start_day_id < oldStartDayId) {
                    requestTimeInterval(start_day_id, oldStartDayId - 1);
                }
                if (end_day_id > oldEndDayId)
                    requestTimeInterval(oldEndDayId + 1, end_day_id);
            }
        }

        // Trims entries outside the new range; the listener hears only if the count changed.
        filterData();
        if (size_before != book.size())
            notifyListeners();
    }

    public Collection<OrderData> getOrderHistory() {
        // Rebuilds from valid and virtual entities in sorted order, keeping only OrderData.
        if (isDirty) {
            orders = new ArrayList<>();
            List<OrderBookEntity> entities = OrderBook.combineAndSortEntities(
                book.getValidEntities(),
                book.getVirtualEntities());
            for (OrderBookEntity entity : entities)
                if (entity instanceof OrderData)
                    orders.add((OrderData)entity);
            isDirty = false;
        }
        return Collections.unmodifiableCollection(orders);
    }

    public Collection<ExecutionData> getTradeHistory() {
        // Computed from the book on each call, not cached.
        return book.getFilledExecutions();
    }

    public OrderBook getOrderBook() {
        return book;
    }
}
