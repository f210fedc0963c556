package com.fenvetro.tos.ui.user.centrals.positionsgroups;

import com.fenvetro.tos.clientbase.util.Utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Takes a collection of objects and a runnable.
 * Executes the runnable after accepting all the objects in the collection.
 *
 * @param <T> type of objects
 */
public class OncePerCollectionConsumer<T> implements Consumer<T> {
    private final Set<T> remainingItemsSet;
    private final Runnable action;

    public OncePerCollectionConsumer(Collection<T> collection, Runnable action) {
        this.remainingItemsSet = new HashSet<>(collection);
        this.action = action;
    }

    @Override
    public void accept(T item) {
        // The set is a plain HashSet, so all calls are kept on the EDT.
        Utils.checkEventDispatchThread();

        remainingItemsSet.remove(item);

        // Once the set is empty, every further accept runs the action again. With an empty
        // collection the first accept already runs it. Repeated items and items not in the
        // collection remove nothing.
        if (remainingItemsSet.isEmpty()) {
            action.run();
        }
    }
}
