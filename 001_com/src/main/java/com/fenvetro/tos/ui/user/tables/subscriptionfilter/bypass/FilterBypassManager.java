/*
 * Owns one listenable enum set of bypass flags, which counts as bypassed while it holds at least
 * one flag. Each tracker is handed this live set when it is added and changes it itself, and
 * callers can also add or remove flags directly. Change listeners registered here are attached to
 * the same set, so they see changes from trackers and from direct calls alike.
 */
package com.fenvetro.tos.ui.user.tables.subscriptionfilter.bypass;

import com.fenvetro.tos.util.ListenableEnumSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FilterBypassManager implements AutoCloseable {
    private final ListenableEnumSet<FilterBypassFlag> bypassFlags = new ListenableEnumSet<>(FilterBypassFlag.class);
    private final List<BypassTracker> trackers = new ArrayList<>();

    public FilterBypassManager() {
    }

    public void addTracker(BypassTracker tracker) {
        trackers.add(tracker);
        // The tracker is stored before it is started, so a later close will stop it; start
        // receives the live set, not a copy.
        tracker.start(bypassFlags);
    }

    public void removeTracker(BypassTracker tracker) {
        tracker.stop();
        trackers.remove(tracker);
    }

    @Override
    public void close() {
        for (BypassTracker tracker : trackers)
            tracker.stop();
    }

    public void addBypassFlag(FilterBypassFlag flag) {
        bypassFlags.add(flag);
    }

    public void removeBypassFlag(FilterBypassFlag flag) {
        bypassFlags.remove(flag);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isBypassed() {
        // True as soon as any one flag is present; which flag it is does not matter.
        return !bypassFlags.isEmpty();
    }

    public Set<FilterBypassFlag> getBypassFlags() {
        return bypassFlags.getElements();
    }

    public void addChangeListener(ListenableEnumSet.ChangeListener listener){
        bypassFlags.addChangeListener(listener);
    }

    public void removeChangeListener(ListenableEnumSet.ChangeListener listener){
        bypassFlags.removeChangeListener(listener);
    }

}
