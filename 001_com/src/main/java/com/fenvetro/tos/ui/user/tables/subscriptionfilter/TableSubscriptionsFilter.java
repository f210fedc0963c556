/*
 * Decides which symbols of a table stay subscribed by tracking which rows are on screen, and keeps
 * symbols that leave the view subscribed for a grace period before dropping them. Symbols given to
 * setSymbols become the active set on the next onPaint, and calculateAndSubscribe then asks
 * TableSubscriptionsCalculator for the visible row range, marks those symbols visible and gives
 * any that were visible before an unsubscribe deadline. Viewport changes and ancestor moves
 * restart a 200 ms timer that reruns the calculation, while a second one-shot timer clears expired
 * deadlines. Calculations that reach the update step, and each unsubscribe tick, notify registered
 * Runnables, which read the result through shouldSubscribe. Bypass flags, including one raised
 * when the sorting model fails the sorting predicate, turn filtering off so every symbol counts as
 * visible.
 */
package com.fenvetro.tos.ui.user.tables.subscriptionfilter;

import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.nodetable.SortingModelListener;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.tables.subscriptionfilter.bypass.FilterBypassFlag;
import com.fenvetro.tos.ui.user.tables.subscriptionfilter.bypass.FilterBypassManager;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.ListenableEnumSet;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JViewport;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Serves as the Table the calculator measures, and listens to viewport changes and ancestor moves
 * so that scrolling or resizing triggers a new calculation.
 */
public class TableSubscriptionsFilter<E> implements TableSubscriptionsCalculator.Table, AncestorListener, ChangeListener {
    private static final Logging log = Logging.getLogging(TableSubscriptionsFilter.class);

    static {
        // Boolean.getBoolean reads a system property and gives false when it is absent, so debug
        // logging is off unless the property is set to true.
        log.configureDebugEnabled(Boolean.getBoolean("TableSubscriptionsFilter.debugLoggingEnabled"));
    }

    /**
     * Takes effect only together with debug logging, because extendedDebug checks both flags.
     */
    private static final boolean EXTENDED_LOGGING_ENABLED = Boolean.getBoolean("TableSubscriptionsFilter.extendedLoggingEnabled");

    /**
     * Stores the instance on its context descriptor so lookup can find it from the descriptor
     * alone.
     */
    private static final PropertyKey<TableSubscriptionsFilter<?>> KEY = new PropertyKey<>();

    private static final int EVENT_DELAY = 200; // ms

    /**
     * Read in seconds and turned into milliseconds, for example the default 60 becomes 60000.
     * Multiplying by 1000L widens to long before the product is formed.
     */
    private static final long KEEP_SUBSCRIPTION_TIME = Integer.getInteger("TableSubscriptionsFilter.keepSubscriptionTime", 60) * 1000L;
    /**
     * In the symbols map 0 means unsubscribed, Long.MAX_VALUE means on screen, and any other value
     * is an epoch-millisecond deadline.
     */
    private static final long INVISIBLE_VALUE = 0;
    private static final long VISIBLE_VALUE = Long.MAX_VALUE;

    @SuppressWarnings("NotNullFieldNotInitialized")
    protected final ContextDescriptor cd;

    private final String logPrefix;

    /**
     * visible -> VISIBLE_VALUE
     * invisible -> symbols with this value will stay subscribed until this time
     */
    private final Map<String, Long> symbols = new HashMap<>();
    /**
     * Pending list from setSymbols, applied and cleared by the next onPaint; null when nothing is
     * pending.
     */
    @Nullable
    private List<String> nextSymbols;

    private final List<Runnable> listeners = new ArrayList<>();

    private final Function<E, String> symbolExtractor;
    private final Predicate<SortingModel<E>> sortingPredicate;
    private final TableSubscriptionsCalculator calculator;
    private final Timer timer;
    private final Timer unsubscribeTimer;

    protected final FilterBypassManager bypassManager = new FilterBypassManager();
    private final ListenableEnumSet.ChangeListener bypassListener = this::bypassChanged;
    private final TableModelListener tableListener = this::tableChanged;
    private final SortingModelListener<E> sortingListener = this::sortingChanged;

    @Nullable
    private SortingModel<E> sortingModel;

    private JViewport viewport;
    private NodeTable<E> table;
    /**
     * False from setSymbols until onPaint applies the pending list; calculateAndSubscribe does
     * nothing while it is false.
     */
    private boolean painted;

    /**
     * Last visible area seen by onChange. It starts empty, so the first non-empty area counts as a
     * change.
     */
    private Rectangle tableRectangle = new Rectangle(0, 0, 0, 0);


    /**
     * Creates instance for provided component with named methods for table used when subscribing.
     * @param cd the context descriptor
     * @param symbolExtractor the function for extracting symbol name from the subscription object
     * @param sortingPredicate the table sorting validator
     */
    public TableSubscriptionsFilter(ContextDescriptor cd, Function<E, String> symbolExtractor, Predicate<SortingModel<E>> sortingPredicate) {
        this.cd = cd;
        this.logPrefix = Util.limitString(cd.toString(), 30);
        // The key is bound to the descriptor before the value is set on it.
        cd.bind(KEY);
        KEY.setValue(cd, this);

        this.symbolExtractor = symbolExtractor;
        this.sortingPredicate = sortingPredicate;
        calculator = new TableSubscriptionsCalculator(this);

        timer = Threads.createTimer(EVENT_DELAY, e -> onTimerTicked());

        unsubscribeTimer = createUnsubscribeTimer();
        // A one-shot timer: triggerUnsubscribeTimer sets a fresh initial delay before each start.
        unsubscribeTimer.setRepeats(false);

        bypassManager.addChangeListener(bypassListener);

        // onDetachedClosed cleans up only once the descriptor is no longer connected to the root
        // context.
        cd.addListener(SystemContext.ROOT, this::onDetachedClosed);

        info("The filter has been bound");
    }

    TableSubscriptionsFilter() {
        this.cd = null;
        this.logPrefix = null;

        this.symbolExtractor = null;
        this.sortingPredicate = null;
        this.calculator = null;
        this.timer = null;
        this.unsubscribeTimer = null;
    }

    @SuppressWarnings("unchecked")
    public static <E> TableSubscriptionsFilter<E> lookup(ContextDescriptor cd) {
        // Never returns null. Without a bound filter, callers get the shared EmptyFilter instance.
        TableSubscriptionsFilter<E> filter = (TableSubscriptionsFilter<E>) KEY.getValue(cd);
        return filter == null ? (TableSubscriptionsFilter<E>) EmptyFilter.INSTANCE : filter;
    }

    /**
     * Binds the table and viewport used when subscribing.
     *
     * @param table    the table
     * @param viewport the viewport
     * @throws IllegalStateException if a table is already bound
     */
    public void bindTableAndViewport(NodeTable<E> table, JViewport viewport) {
        // A filter binds to one table only; a second call fails rather than leaving listeners on
        // two tables.
        if (this.table != null) {
            throw new IllegalStateException("Table is already bound!");
        }
        this.table = Objects.requireNonNull(table);
        this.viewport = Objects.requireNonNull(viewport);

        // Also reads the current sorting model at once, so the bypass state matches the table
        // before the first calculation.
        startSortingListener();
        table.addAncestorListener(this);
        viewport.addChangeListener(this);

        info("Table and viewport have been bound");

        // Returns without work until onPaint has run, so binding before the first paint is
        // harmless.
        calculateAndSubscribe();
    }

    public void setSymbols(Collection<String> newSymbols) {
        extendedDebug(String.format("setSymbols: %s", newSymbols));
        // Both timers are stopped so no delayed calculation or expiry runs against the old symbol
        // map. Clearing painted keeps calculateAndSubscribe idle until onPaint swaps in the copied
        // list.
        timer.stop();

        unsubscribeTimer.stop();
        nextSymbols = new ArrayList<>(newSymbols);
        calculator.reset();
        painted = false;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public boolean shouldSubscribe(String symbol) {
        // True for a visible symbol and for one still inside its grace period; false for unknown
        // symbols and expired ones. For example, a symbol that left view at time 1000000 stays
        // subscribed until the timer sets it to 0 at about 1060000.
        return symbols.getOrDefault(symbol, INVISIBLE_VALUE) != INVISIBLE_VALUE;
    }

    /**
     * Telling the filter that painting was performed. Only after that it filters subscriptions.
     * Must be called after every painting.
     */
    public void onPaint() {
        // Only the first paint after setSymbols does work. Every symbol restarts as unsubscribed,
        // so the calculation that follows marks only the rows now in view; duplicate names
        // collapse into one map entry.
        if (!painted && nextSymbols != null) {
            extendedDebug(String.format("onPaint, symbols: %s", nextSymbols));
            symbols.clear();
            nextSymbols.forEach(symbol -> symbols.put(symbol, INVISIBLE_VALUE));
            nextSymbols = null;

            painted = true;

            calculateAndSubscribe();
        }
    }

    public boolean isFullSubscription() {
        // True when no symbol is at 0, meaning each is visible or still in its grace period; an
        // empty map also gives true.
        return symbols.values().stream().allMatch(time -> time > INVISIBLE_VALUE);
    }

    public FilterBypassManager getBypassManager() {
        return bypassManager;
    }

    private void bypassChanged() {
        extendedDebug("bypassChanged: bypassFlags=" + bypassManager.getBypassFlags());
        // The calculator is reset only while filtering is on. While bypassed,
        // calculateAndSubscribe marks all symbols visible without consulting it.
        if (isFilterEnabled()) {
            calculator.reset();
        }
        calculateAndSubscribe();
    }

    private boolean isFilterEnabled() {
        return !bypassManager.isBypassed();
    }

    void calculateAndSubscribe() {
        if (this.table == null || !painted) {
            return;
        }
        if (symbols.isEmpty()) {
            return;
        }

        // Snapshot of the visible set, used to skip updates that would change nothing.
        Set<String> currentVisibleSymbols = symbols.entrySet().stream()
            .filter(e -> e.getValue() == VISIBLE_VALUE)
            .map(Map.Entry::getKey).collect(Collectors.toSet());
        Set<String> newVisibleSymbols = new HashSet<>();

        if (isFilterEnabled()) {
            extendedDebug("Will calculate");
            // When calculate returns false, the previous visible set is kept, so the comparison
            // below ends the call without changes.
            if (calculator.calculate()) {
                extendedDebug("Calculated");
                // The range is inclusive at both ends. A symbol extracted here but absent from the
                // map has no effect, because the update loop walks only the map.
                for (int i = calculator.getFirstSubscriptionRow(); i <= calculator.getLastSubscriptionRow(); i++) {
                    newVisibleSymbols.add(symbolExtractor.apply(table.getEntity(i)));
                }
            } else {
                newVisibleSymbols.addAll(currentVisibleSymbols);
            }
        } else {
            // With filtering bypassed, every known symbol is treated as on screen.
            newVisibleSymbols.addAll(symbols.keySet());
        }

        // This early exit applies only while filtering is on. While bypassed, listeners are
        // notified even when nothing changed.
        if (isFilterEnabled() && currentVisibleSymbols.equals(newVisibleSymbols)) {
            return;
        }

        // All symbols leaving view in one pass share a deadline, for example now 1000000 gives
        // 1060000. Symbols already at 0 or already holding a deadline keep their value; only those
        // that were visible get a new one.
        long nextUnsubscribeTime = now() + KEEP_SUBSCRIPTION_TIME;
        for (Map.Entry<String, Long> entry : symbols.entrySet()) {
            String symbol = entry.getKey();
            if (newVisibleSymbols.contains(symbol)) {
                entry.setValue(VISIBLE_VALUE);
            } else if (entry.getValue() == VISIBLE_VALUE) {
                entry.setValue(nextUnsubscribeTime);
            }
        }

        if (log.debugEnabled()) {
            logSymbolsState();
        }

        triggerUnsubscribeTimer();

        fireListeners();
    }

    Timer createUnsubscribeTimer() {
        return Threads.createTimer(0, e -> onUnsubscribeTimer());
    }

    void triggerUnsubscribeTimer() {
        // While a countdown is pending it is left alone; onUnsubscribeTimer re-arms the timer for
        // any remaining deadlines after it fires.
        if (unsubscribeTimer.isRunning()) {
            return;
        }

        // Only real deadlines count; visible and unsubscribed markers are skipped.
        OptionalLong minimumTime = symbols.values().stream()
            .filter(time -> time != INVISIBLE_VALUE && time != VISIBLE_VALUE)
            .mapToLong(value -> value)
            .min();

        if (!minimumTime.isPresent()) {
            return;
        }

        // The delay is the earliest deadline minus now, for example 1060000 minus 1000500 gives
        // 59500 ms.
        unsubscribeTimer.setInitialDelay((int) (minimumTime.getAsLong() - now()));
        unsubscribeTimer.start();
    }

    void onUnsubscribeTimer() {
        unsubscribeTimer.stop();

        long now = now();
        // Visible symbols hold Long.MAX_VALUE and never match here; entries already at 0 match and
        // stay 0.
        symbols.entrySet().stream()
            .filter(e -> e.getValue() <= now)
            .forEach(e -> e.setValue(INVISIBLE_VALUE));

        // Arms the timer for the next remaining deadline, if any, before listeners read the new
        // state.
        triggerUnsubscribeTimer();

        fireListeners();

        extendedDebug("Unsubscribe timer ticked");
    }

    /**
     * Clock read by all deadline logic.
     */
    long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void stateChanged(ChangeEvent ignored) {
        onChange();
    }

    /**
     * A height change alters how many rows fit, so the calculator is reset. A change of y alone is
     * a scroll and keeps the calculator's state. Either change restarts the delayed calculation.
     */
    private void onChange() {
        Rectangle visibleRect = getVisibleRect();
        boolean changed = false;
        if (visibleRect.height != tableRectangle.height) {
            calculator.reset();

            changed = true;
            extendedDebug("stateChanged - height");
        }
        if (visibleRect.y != tableRectangle.y) {
            changed = true;
            extendedDebug("stateChanged - y");
        }

        if (changed) {
            // Keeps its own copy for the next comparison.
            tableRectangle = new Rectangle(visibleRect);
            startTimer();
        }
    }

    @Override
    public void ancestorAdded(AncestorEvent ignored) {}

    @Override
    public void ancestorRemoved(AncestorEvent ignored) {}

    @Override
    public void ancestorMoved(AncestorEvent event) {
        extendedDebug(String.format("ancestorMoved: %s", event));
        onChange();
    }

    void startTimer() {
        // Stops a running timer before starting it again, so rapid scroll events keep delaying one
        // calculation instead of running one per event.
        if (this.timer.isRunning()) {
            this.timer.stop();
        }
        this.timer.start();
    }

    void onTimerTicked() {
        // The timer is created repeating, so it is stopped here to run the calculation once per
        // burst of changes.
        timer.stop();

        calculateAndSubscribe();
    }

    private void fireListeners() {
        listeners.forEach(Runnable::run);
    }

    private void onDetachedClosed(PropertyKey<?> unused) {
        // Runs cleanup only after the descriptor has left the root context; other notifications
        // are ignored. The table and viewport checks cover filters that were never bound.
        if (!SystemContext.ROOT.isConnected(cd)) {
            stopSortingListener();
            bypassManager.removeChangeListener(bypassListener);
            bypassManager.close();

            timer.stop();
            unsubscribeTimer.stop();

            if (table != null) {
                table.removeAncestorListener(this);
            }
            if (viewport != null) {
                viewport.removeChangeListener(this);
            }
        }
    }

    private void startSortingListener() {
        NodeTableModel<E> tableModel = table.getModel();
        if (tableModel != null) {
            tableModel.addTableModelListener(tableListener);
            // The null event only makes tableChanged pick up the model's current sorting model.
            tableChanged(null);
        }
    }

    private void stopSortingListener() {
        setSortingModel(null);
        if (table == null) {
            return;
        }
        NodeTableModel<E> tableModel = table.getModel();
        if (tableModel != null) {
            tableModel.removeTableModelListener(tableListener);
        }
    }

    private void tableChanged(TableModelEvent e) {
        // Each table model event re-reads the sorting model; setSortingModel ignores the call when
        // the instance is unchanged.
        setSortingModel(table.getSortingModel());
    }

    private void setSortingModel(SortingModel<E> newSortingModel) {
        // Compared by identity, so the listener moves only when a different model instance is
        // installed.
        if (sortingModel == newSortingModel) {
            return;
        }
        extendedDebug("setSortingModel:" + formatSortingModelLog(newSortingModel));
        if (sortingModel != null) {
            sortingModel.removeSortingModelListener(sortingListener);
        }
        sortingModel = newSortingModel;
        if (sortingModel != null) {
            sortingModel.addSortingModelListener(sortingListener);
        }
    }

    private void sortingChanged(SortingModel<E> model) {
        extendedDebug("sortingChanged: sortingModel=" + formatSortingModelLog(sortingModel));
        // The field is tested, not the argument. If the sorting fails the predicate, a bypass flag
        // is added. If it passes while filtering is on, the row order may have changed, so the
        // range is recalculated. If it passes while bypassed, only the sorting flag is removed,
        // and other flags can still keep the bypass on.
        if (sortingModel != null && !sortingPredicate.test(sortingModel)) {
            bypassManager.addBypassFlag(FilterBypassFlag.TABLE_SORTING);
        } else if (isFilterEnabled()) {
            calculator.reset();
            calculateAndSubscribe();
        } else {
            bypassManager.removeBypassFlag(FilterBypassFlag.TABLE_SORTING);
        }
    }

    private String formatSortingModelLog(@Nullable SortingModel<E> sortingModel) {
        if (sortingModel == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        sb.append(sortingModel.getSorting());
        if (sortingModel.getSortingColumn() != null) {
            sb.append(", ").append(sortingModel.getSortingColumn().getName());
        }
        sb.append('}');
        return sb.toString();
    }

    private void logSymbolsState() {
        // Groups symbols by stored value in ascending order, so unsubscribed ones come first and
        // visible ones last. Each value is printed as a local date-time with its symbol count.
        String logLine = symbols.entrySet().stream()
            .collect(Collectors.groupingBy(Map.Entry::getValue)).entrySet().stream()
            .sorted(Map.Entry.comparingByKey())
            .map(e -> {
                final String symbols = e.getValue().stream()
                    .map(Map.Entry::getKey)
                    .collect(Collectors.joining(",", "[", "]"));
                final String date = Instant.ofEpochMilli(e.getKey())
                    .atZone(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                return String.format("%1$s (%2$s): %3$s", date, e.getValue().size(), symbols);
            })
            .collect(Collectors.joining("\n"));

        debug(String.format("Unsubscribe timestamps:\n%s", logLine));
    }

    protected void extendedDebug(@NonNls String message) {
        // Needs both debug logging and the extended-logging property.
        if (log.debugEnabled() && EXTENDED_LOGGING_ENABLED) {
            log.debug(String.format("%1$s: %2$s", logPrefix, message));
        }
    }

    protected void debug(@NonNls String message) {
        if (log.debugEnabled()) {
            log.debug(String.format("%1$s: %2$s", logPrefix, message));
        }
    }

    protected void info(@NonNls String message) {
        log.info(String.format("%1$s: %2$s", logPrefix, message));
    }

    /**
     * These delegates feed the calculator's view of the table. They need bindTableAndViewport to
     * have run first, since table is null until then.
     */
    @Override
    public int getRowCount() {
        return table.getRowCount();
    }

    @Override
    public int getRowHeight() {
        return table.getRowHeight();
    }

    @Override
    public Rectangle getVisibleRect() {
        return table.getVisibleRect();
    }

    @Override
    public Insets getInsets() {
        return table.getInsets();
    }

    @Override
    public int rowAtPoint(Point point) {
        return table.rowAtPoint(point);
    }
}
