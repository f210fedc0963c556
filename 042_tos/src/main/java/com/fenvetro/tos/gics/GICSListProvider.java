package com.fenvetro.tos.gics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Base class for registration of <tt>GICSUtil</tt> receivers
 */
public abstract class GICSListProvider {
    private final List<Consumer<GICSUtil>> listeners = new ArrayList<>();
    /**
     * Never null. A util whose getAllIndustry() is null means no tree has been loaded yet.
     */
    private GICSUtil currentUtil = new GICSUtil(null);

    protected synchronized GICSUtil getUtilWithAllIndustry() {
        return currentUtil != null && currentUtil.getAllIndustry() != null ? currentUtil : null;
    }

    /**
     * Adds listener to collection of listeners to be notified about changes or to be immediately notified if current
     * util is populated
     * @param listener listener of GICSUtil
     */
    public synchronized void addAndFireListener(Consumer<GICSUtil> listener) {
        listeners.add(listener);
        if (currentUtil.getAllIndustry() != null) {
            listener.accept(currentUtil);
        }
        // Only the first listener starts a load, and only while empty. It runs on a new thread so
        // the caller is not held under the lock. If all listeners leave and one re-registers while
        // still empty, another load starts.
        if (listeners.size() == 1 && currentUtil.getAllIndustry() == null) {
            new Thread(this::retrieveAllIndustry).start();
        }
    }

    /**
     * Removes listener from collection of listeners
     * @param listener listener of the GICSUtil, that is equal (or just same object)
     */
    public synchronized void removeListener(Consumer<GICSUtil> listener) {
        listeners.remove(listener);
    }

    /**
     * Method to retrieve allIndustry GICSList
     * Warning: method is about to retrieve data from the server, etc and should be called from a separate thread
     * If nothing found, or server is not available, just do nothing.
     */
    protected abstract void retrieveAllIndustry();

    /**
     * Notify all registered listeners about events
     * @param list GICS list that was changed
     * @return current GICS Util as it was at the moment of listener notification (possibly, another one, not that one
     * that came as an argument)
     */
    protected GICSUtil updateGICS(GICSList list) {
        // Listeners are called outside the lock, on a copy taken under it, so they may add or
        // remove listeners. currentUtil is read unlocked and may already be newer than the one
        // this call installed.
        updateGICSAndReturnNotificationList(list).forEach(l -> l.accept(currentUtil));
        return currentUtil;
    }

    /**
     * Change the current GICS Util and return the list of listeners that should be notified
     * @param list GICS list that was changed
     * @return list of listeners that should be notified
     */
    private synchronized List<Consumer<GICSUtil>> updateGICSAndReturnNotificationList(GICSList list) {
        // A null list clears a loaded tree, and a non-null list replaces it only if strictly
        // newer. Anything else changes nothing and notifies nobody.
        if (list == null && currentUtil.getAllIndustry() != null) {
            currentUtil = new GICSUtil(null);
        } else if (list != null && list.isUpdatedAfter(currentUtil.getAllIndustry())) {
            currentUtil = new GICSUtil(list);
        } else {
            return Collections.emptyList();
        }
        return new ArrayList<>(listeners);
    }
}
