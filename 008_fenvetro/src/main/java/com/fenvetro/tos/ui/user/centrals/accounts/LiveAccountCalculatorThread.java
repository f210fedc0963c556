/*
 * Collects account changes from other threads and remargins them one at a time on its own thread.
 * Each account id has one pooled AccountChange that later calls to queue merge into, and the
 * insertion-ordered queue decides which account is calculated next. The run loop calls
 * calculateNext, which takes the head change once it is old enough (or null when none is ready)
 * and passes it to the failure limiter. The limiter's onAction override remargins or recalculates
 * the account, refreshes the position presentation and then fires the change's listeners through
 * the TaskDispatcher. The pool lock guards both maps.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountCalculator;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * This class gets a list of accounts to remargin from other threads and remargins them one by one. Changes to the same account are
 * aggregated as opposed to being queued. Accounts that were added earlier (which could mean, updated earlier) are remargined
 * earlier (as opposed to being placed at the tail of the queue as updated or being kept at the head of the queue as updated).
 * There is a minimal period of time that has to pass before remargining can start.
 *
 */
@ThreadSafe
public class LiveAccountCalculatorThread implements Runnable {
    @NonNls
    private static final Logging log = Logging.getLogging(LiveAccountCalculatorThread.class);

    /**
     * Same as the two-argument start, with the thread named AccountRecalculator.
     */
    public static LiveAccountCalculatorThread start(ContextDescriptor cd) {
        return start(cd, "AccountRecalculator");
    }

    /**
     * Reads the converter, margining context and coerced-strike calculator from the context and
     * starts the calculator on a new thread. Listener callbacks go through Threads::invokeLater.
     * Callers keep the returned instance so they can call queue on it.
     */
    public static LiveAccountCalculatorThread start(ContextDescriptor cd, String threadName) {
        TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);
        CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        CoercedStrikeCalculator coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        LiveAccountCalculatorThread calculator = new LiveAccountCalculatorThread(currencyConverter, marginingContext, coercedStrikeCalculator, Threads::invokeLater);
        new Thread(calculator, threadName).start();
        return calculator;
    }

    /**
     * Minimum value that timeSinceRequest must reach before pollNext takes a queued change.
     */
    private static final int MIN_RECALCULATION_PERIOD = 100;

    private final CurrencyConverter currencyConverter;
    private final TosMarginingContext marginingContext;
    private final TaskDispatcher dispatcher;

    /**
     * One AccountChange per account id. Entries are never removed, so an account queued again
     * after being polled reuses the same object, which clearUpdates has reset. Its lock also
     * guards queue.
     */
    @GuardedBy("pool")
    private final Map<Integer, AccountChange> pool = new HashMap<>();
    /**
     * Insertion-ordered view of the pooled changes that wait for calculation. A put on a key that
     * is already present keeps its position, so an account updated again is not pushed to the
     * tail.
     */
    @GuardedBy("pool")
    private final Map<Integer, AccountChange> queue = new LinkedHashMap<>();
    private final AccountCalculator accountCalculator;

    private final CalculationFailureLimiter failureLimiter = new CalculationFailureLimiter(10000, 30000, 60000, 600000);

    public LiveAccountCalculatorThread(CurrencyConverter currencyConverter, TosMarginingContext marginingContext, CoercedStrikeCalculator coercedStrikeCalculator, TaskDispatcher dispatcher) {
        this.currencyConverter = currencyConverter;
        this.marginingContext = marginingContext;
        this.accountCalculator = new AccountCalculator(coercedStrikeCalculator, true);
        this.dispatcher = dispatcher;
    }

    /**
     * Merges a change into the pooled entry for the account. For example, if account 7 is queued
     * with {AAPL} and then with an empty set before it is polled, the symbols stay {AAPL}. The
     * remargin and hard-reset flags and the listener are folded in through the affect and add
     * methods. The account object is always replaced by the newest one.
     */
    public void queue(Account account, Set<String> symbols, boolean remargin, boolean hardReset, AccountChangeListener listener) {
        synchronized (pool) {
            AccountChange accountChange = pool.get(account.getAccountId());
            if (accountChange == null) {
                accountChange = new AccountChange(account, symbols, remargin, hardReset, listener);
                pool.put(account.getAccountId(), accountChange);
            } else {
                accountChange.setAccount(account);
                if (!symbols.isEmpty()) { // if symbols are empty we must ensure that we won't remove any of them
                    accountChange.addSymbols(symbols);
                }
                accountChange.affectRemargin(remargin);
                accountChange.affectHardReset(hardReset);
                accountChange.addListener(listener);
            }

            // restart the delay only for accounts that are not already waiting in the queue
            if (queue.get(account.getAccountId()) == null) {
                accountChange.updateRequestTime();
            }
            // For an account that is already waiting this leaves its place unchanged, because the
            // map already holds this same object.
            queue.put(account.getAccountId(), accountChange);
        }
    }

    @Override
    public void run() {
        try {
            // The loop ends only when an InterruptedException is thrown.
            while(true) {
                calculateNext();
            }
        } catch (InterruptedException ignored) {
            log.info("Interrupted");
            // Restores the interrupt flag that was consumed by catching the exception.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Does one step: polls the head and passes the result, which may be null, to the failure
     * limiter.
     */
    public void calculateNext() throws InterruptedException {
        failureLimiter.nextAction(pollNext());
    }

    @Nullable
    private AccountChange pollNext() {
        AccountChange calculating = null;
        synchronized (pool) {
            if (!queue.isEmpty()) {
                Iterator<AccountChange> iterator = queue.values().iterator();
                if (iterator.hasNext()) {
                    AccountChange queued = iterator.next();
                    // Only the head is checked. The request time is set only when an entry joins
                    // the tail, so if the head is too young, every later entry is too.
                    if (queued.timeSinceRequest() >= MIN_RECALCULATION_PERIOD) {
                        // The copy is a snapshot for calculating outside the lock. clearUpdates
                        // then resets the pooled object, so queue calls made during the
                        // calculation collect fresh changes for the next round.
                        calculating = new AccountChange(queued);
                        queued.clearUpdates();
                        iterator.remove();
                    }
                }
            }
        }
        return calculating;
    }

    /**
     * Failure limiter keyed by Integer whose action performs the actual calculation for one polled
     * change.
     */
    class CalculationFailureLimiter extends FailureLimiter<Integer, AccountChange> {
        public CalculationFailureLimiter(long... delays) {
            super(delays);
        }

        @Override
        protected void onAction(AccountChange task) {
            Account changedAccount = task.getAccount();
            // Account id -1 marks the aggregate account, and the cast to TotalAccount relies on
            // that. That account only has its summary recalculated.
            if (changedAccount.getAccountId() == -1) {
                ((TotalAccount) changedAccount).recalculate(currencyConverter);
            } else {
                // A full remargin runs when the change requested one or when the summary forces
                // it. Otherwise the calculator's recalculate path is used.
                if (task.isRemargin() || changedAccount.getSummary().isForceRemargin()) {
                    accountCalculator.remargin(currencyConverter, marginingContext, changedAccount, MarginingResultType.DISSECTION, true);
                } else {
                    accountCalculator.recalculate(currencyConverter, marginingContext, changedAccount, true);
                }
                for (Position position : changedAccount.getTosPositions()) {
                    position.getProjectedMargining().updatePresentation();
                }
            }
            // Listeners are fired through the dispatcher, not directly on this thread. When the
            // calculator is built through start, that dispatcher is Threads::invokeLater.
            dispatcher.dispatch(task::fire);
        }
    }
}
