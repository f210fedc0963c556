/*
 * Computes what changed between two collections and sends either an incremental diff or a full
 * snapshot, whichever holds fewer elements. The result is carried as a serializable value.
 */
package com.fenvetro.tos.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Delta<T> implements Serializable {
    private static final long serialVersionUID = 7412439434832853733L;

    /**
     * For example, previous {a,b,c} and updated {b,c,d} give added {d} and removed {a}; 2 < 3, so
     * the delta is incremental. Updated {d,e} gives 5 changes, which is not below 2, so the result
     * is the snapshot {d,e} with incremental false.
     */
    public static <T> Delta<T> buildDelta(Collection<T> previous, Collection<T> updated) {
        HashSet<T> added = new HashSet<>(updated);
        HashSet<T> removed = new HashSet<>(previous);
        added.removeAll(previous);
        removed.removeAll(updated);
        // When the diff is the same size as the update, the snapshot is chosen.
        if (added.size() + removed.size() < updated.size()) {
            return new Delta<>(added, removed, true);
        }
        return new Delta<>(new HashSet<>(updated), Collections.<T>emptySet(), false);
    }

    private final Set<T> added;
    private final Set<T> removed;
    private final boolean incremental;

    public Delta(Set<T> added, Set<T> removed, boolean incremental) {
        this.added = added;
        this.removed = removed;
        this.incremental = incremental;
    }

    public Set<T> getAdded() {
        return added;
    }

    public Set<T> getRemoved() {
        return removed;
    }

    public boolean isIncremental() {
        return incremental;
    }

    /**
     * A non-incremental delta never counts as empty, so a snapshot of an empty collection is still
     * reported.
     */
    public boolean isEmpty() {
        return isIncremental() && added.isEmpty() && removed.isEmpty();
    }

    public int getSize() {
        return added.size() + removed.size();
    }
}
