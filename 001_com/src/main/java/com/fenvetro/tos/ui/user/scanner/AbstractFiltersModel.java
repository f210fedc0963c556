/*
 * Keeps an ordered list of filters of type T together with a fixed logic type, and reports each
 * change through abstract fire hooks that subclasses implement. Each mutating method changes the
 * list first and then fires, so a hook already sees the new contents. After its event fires,
 * onRemove also runs the removal callback given at construction. Listener declares matching
 * callbacks for an added filter, a removed index, clearing, and an update.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.scanner.ScannerConditionGroup;
import com.fenvetro.tos.util.WatchListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Internal model to contain scanner filters.
 *
 */
public abstract class AbstractFiltersModel<T> {
    private final ScannerConditionGroup.LogicType logicType;
    private final List<T> filters = new ArrayList<>();

    private final Runnable removeListener;

    protected AbstractFiltersModel(@NotNull Runnable removeListener,
                                   ScannerConditionGroup.LogicType logicType) {
        this.removeListener = removeListener;
        this.logicType = logicType;
    }

    public ScannerConditionGroup.LogicType getLogicType() {
        return logicType;
    }

    public int filtersNum() {
        return filters.size();
    }

    protected Stream<T> filters() {
        return filters.stream();
    }

    void addFilter(T filter) {
        // The size is read before the add, so it equals the new filter's position at the end; with
        // 3 filters the event reports index 3.
        int index = filtersNum();
        filters.add(filter);
        fireFilterAdded(filter, index);
    }

    void addFilter(T filter, int index) {
        // Later filters shift right; an index outside 0..size makes ArrayList throw before any
        // event fires.
        filters.add(index, filter);
        fireFilterAdded(filter, index);
    }

    void removeAllFilters() {
        filters.clear();
        fireAllFiltersRemoved();
    }

    void onRemove(T filter) {
        // The index is read before removal so the event reports where the filter was;
        // remove(Object) drops only the first equal element, and for a filter not in the list the
        // index is -1 and that value is still fired.
        int index = getFilterIndex(filter);
        filters.remove(filter);

        fireFilterRemoved(index);
        removeListener.run();
    }

    protected void forEachFilter(Consumer<T> consumer) {
        for (T filter : filters)
            consumer.accept(filter);
    }

    protected void forEachFilterWithIndex(BiConsumer<T, Integer> consumer) {
        int i = 0;
        // The index counts from 0 in list order, the same positions reported to fireFilterAdded.
        for (T filter : filters)
            consumer.accept(filter, i++);
    }

    protected int getFilterIndex(T filter) {
        return filters.indexOf(filter);
    }

    protected abstract void updateWatchListModel(WatchListModel watchListModel);

    protected abstract void updateFilters(WatchListModel watchListModel);

    protected abstract void fireFilterAdded(T filter, int index);

    protected abstract void fireFilterRemoved(int index);

    protected abstract void fireAllFiltersRemoved();

    protected abstract void fireFiltersUpdated();

    interface Listener {
        <E> void filterAdded(E filter, int index);

        void filterRemoved(int index);

        void allFiltersRemoved();

        void filtersUpdated();
    }
}
