/*
 * Keeps a client-side cache of one chat's seminars, split into running, scheduled, undefined and
 * archived lists, and tells registered listeners when a list changes. refresh sends asynchronous
 * Requests, and each reply goes to a process method. That method filters and sorts the reply,
 * compares it with the cached list, and fires events only when something differs. scheduleUpdate
 * throttles refetches per category on a shared Timer. The archive loads in two steps: first the
 * time ranges with their counts, kept as map keys with null values, then each range's seminar list
 * when it is asked for or was already loaded.
 */
package com.fenvetro.tos.ui.user.centrals.seminars;

import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.conferencing.SeminarStatus;
import com.fenvetro.conferencing.SeminarsRangeCount;
import com.fenvetro.conferencing.SeminarsTimeRange;
import com.fenvetro.conferencing.TimeRange;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.DesktopStandaloneProperty;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentralBase;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Registers itself for UserPassportProperty changes in the constructor, and close undoes that
 * registration.
 */
public class SeminarCatalog implements PropertyListener {
    @NonNls private static final Logging log = Logging.getLogging(SeminarCatalog.class);
    static { log.configureDebugEnabled(false); }

    private final ContextDescriptor cd;
    private final int chatId;
    private final Supplier<ChatCentralBase> chatCentralSupplier;
    /**
     * A HashSet, so adding the same listener twice has no effect and the order in which listeners
     * are notified is unspecified.
     */
    private final Set<SeminarCatalogListener> listeners = new HashSet<>();

    /**
     * Read once per class load. The same zone converts ranges to milliseconds in refreshArchived
     * and maps replies back in processArchived, so both directions agree.
     */
    private static final TimeZone TIME_ZONE = TimeZone.getDefault();

    /**
     * In all four fields, null means the data has never arrived. isCatalogLoading and refresh both
     * rely on that.
     */
    private List<SeminarInfo> runningSeminars;
    private List<SeminarInfo> scheduledSeminars;
    /**
     * Fetched only on the first getUndefinedSeminars call. refresh refetches it only after it has
     * been loaded once.
     */
    private List<SeminarInfo> undefinedSeminars;
    /**
     * Each key is an archived range with a positive count. Its value stays null until that range's
     * seminars are fetched.
     */
    private Map<SeminarsTimeRange, List<SeminarInfo>> archivedSeminars;

    /**
     * Used when isDesktopStandalone is true; otherwise the 5 000 ms value applies.
     */
    private static final int MIN_TIME_BETWEEN_UPDATES = 60_000; // one minute
    private static final int MIN_TIME_BETWEEN_UPDATES_ADMIN = 5_000;

    /**
     * Throttling state for one category. scheduledTask is non-null while a delayed update is
     * pending, and lastUpdateTime may lie in the future.
     */
    private static class UpdateInfo {
        private TimerTask scheduledTask = null;
        private long lastUpdateTime = 0;
    }

    private interface Update {
        void update();
    }

    /**
     * Static and daemon, so every catalog shares one timer thread and that thread does not keep
     * the JVM running.
     */
    private static @NonNls final Timer timer = new Timer("Updating seminars catalog", true);
    UpdateInfo runningScheduledUpdateInfo = new UpdateInfo();
    UpdateInfo archivedTimeRangesUpdateInfo = new UpdateInfo();
    UpdateInfo archivedUpdateInfo = new UpdateInfo();
    UpdateInfo undefinedUpdateInfo = new UpdateInfo();

    /**
     * Only positive counts are stored. It is rebuilt on each time-range reply and supplies the
     * counts for getArchivedTimeRanges.
     */
    private Map<SeminarsTimeRange, Integer> countsForRanges = new TreeMap<>();

    /**
     * The immediate refresh sends requests before any listener can be added. The replies still
     * fill the caches, and listeners read them later through the getters.
     */
    SeminarCatalog(@NotNull ContextDescriptor cd, int chatId, @NotNull Supplier<ChatCentralBase> chatCentralSupplier) {
        this.cd = cd;
        this.chatId = chatId;
        this.chatCentralSupplier = chatCentralSupplier;
        cd.addListener(UserPassportProperty.KEY, this);

        refresh(false);
    }

    public void close() {
        cd.removeListener(UserPassportProperty.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Reloads right away without throttling, and only while the context is connected.
        if (key == UserPassportProperty.KEY && SystemContext.ROOT.isConnected(cd)) {
            log.debug("User passport changed, reloading seminars");
            refresh(false);
        }
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    /**
     * When needDelay is false, any pending task is cancelled and the update runs now. When a task
     * is already pending, the call is merged into it. Otherwise the delay is the rest of the
     * minimum interval, or a random share of it if the interval has already passed. Example: admin
     * minimum 5 000 ms, last update 2 000 ms ago, so the delay is 3 000 ms. If the last update was
     * 8 000 ms ago, the delay falls between 0 and 5 000 ms.
     */
    private void scheduleUpdate(UpdateInfo updateInfo, Update update, boolean needDelay) {
        long currentTime = System.currentTimeMillis();
        if (!needDelay) {
            if (updateInfo.scheduledTask != null) {
                updateInfo.scheduledTask.cancel();
                updateInfo.scheduledTask = null;
            }
            // update only sends a Request; its reply arrives later through the request listener.
            update.update();
            updateInfo.lastUpdateTime = currentTime;
        } else if (updateInfo.scheduledTask != null) {
            // nothing to do
        } else {
            long sinceLastUpdate = currentTime - updateInfo.lastUpdateTime;
            int minTimeBetweenUpdates = DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd)
                ? MIN_TIME_BETWEEN_UPDATES : MIN_TIME_BETWEEN_UPDATES_ADMIN;
            long delayBeforeUpdate =
                sinceLastUpdate >= minTimeBetweenUpdates
                    ? Math.round(minTimeBetweenUpdates * Math.random()) // spreading out
                    : minTimeBetweenUpdates - sinceLastUpdate;
            if (log.debugEnabled()) {
                log.debug(String.format("Delaying update for %d msec", delayBeforeUpdate));
            }
            // Records the planned run time, so the next delayed call measures its interval from
            // when this update will actually run.
            updateInfo.lastUpdateTime = currentTime + delayBeforeUpdate;

            updateInfo.scheduledTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the timer thread, so the work is handed to
                    // Threads.invokeLater. Clearing scheduledTask first lets later delayed calls
                    // schedule a new task instead of being merged into this one.
                    Threads.invokeLater(() -> {
                        updateInfo.scheduledTask = null;
                        update.update();
                    });
                }
            };
            timer.schedule(updateInfo.scheduledTask, delayBeforeUpdate);
        }
    }

    void seminarsUpdated() {
        log.debug("Got seminars updated message");
        // A remotely announced change takes the delayed, spread-out path, while a local change
        // below reloads at once.
        refresh(true);
    }

    void seminarsUpdatedLocally() {
        log.debug("Got locally seminars updated message");
        refresh(false);
    }

    void referenceCreated(SeminarReference reference) {
        handleRefCountChanged(reference.getSeminarId(), 1);
    }

    void referenceRemoved(SeminarReference reference) {
        handleRefCountChanged(reference.getSeminarId(), -1);
    }

    /**
     * Fetches RUNNING and SCHEDULED seminars in one request. useRandomDelay picks the throttling
     * mode and is also passed on to listeners. A failed reply leaves the cache unchanged.
     */
    private void updateRunningScheduled(boolean useRandomDelay) {
        log.debug("Scheduling update of running and scheduled seminars");
        scheduleUpdate(runningScheduledUpdateInfo, new Update() {
            @Override
            public void update() {
                // Here this is the anonymous Update, not the catalog.
                new Request(this, cd, ChatDescriptor.GET_SEMINARS_BY_CHAT, new Object[] {
                    chatId, EnumSet.of(SeminarStatus.RUNNING, SeminarStatus.SCHEDULED)})
                    .setListener(request -> {
                        if (!request.checkError()) {
                            processRunningAndScheduled(request.getResult(), useRandomDelay);
                        }
                    })
                    .send();
            }
        }, useRandomDelay);
    }

    private void updateUndefined(boolean useRandomDelay) {
        log.debug("Scheduling update of undefined seminars");
        scheduleUpdate(undefinedUpdateInfo, new Update() {
            @Override
            public void update() {
                new Request(this, cd, ChatDescriptor.GET_SEMINARS_BY_CHAT, new Object[] {
                    chatId, EnumSet.of(SeminarStatus.UNDEFINED)
                }).setListener(request -> {
                    if (!request.checkError()) {
                        processUndefined(request.getResult());
                    }
                }).send();
            }
        }, useRandomDelay);
    }

    private void updateArchivedTimeRanges(boolean useRandomDelay) {
        log.debug("Scheduling update of archived seminars time ranges");
        scheduleUpdate(archivedTimeRangesUpdateInfo, new Update() {
            @Override
            public void update() {
                // Sends the client's zone along with the chat id; the reply is a list of
                // SeminarsRangeCount.
                new Request(this, cd, ChatDescriptor.GET_ARCHIVED_TIME_RANGES, new Object[]
                    { chatId, TIME_ZONE})
                    .setListener(request -> {
                        if (!request.checkError()) {
                            processArchivedTimeRanges(request.getResult());
                        }
                    })
                    .send();
            }
        }, useRandomDelay);
    }

    /**
     * Not throttled. Each range becomes absolute start and end milliseconds in TIME_ZONE, and all
     * of them go in one request. The reply is keyed by TimeRange, and processArchived maps it back
     * by start time.
     */
    private void refreshArchived(Collection<SeminarsTimeRange> seminarsTimeRanges) {
        List<TimeRange> timeRanges = new ArrayList<>();

        for (SeminarsTimeRange seminarsTimeRange: seminarsTimeRanges) {
            long startTime = seminarsTimeRange.getStartTime(TIME_ZONE);
            long endTime = seminarsTimeRange.getEndTime(TIME_ZONE);

            timeRanges.add(new TimeRange(startTime, endTime));
        }

        new Request(this, cd, ChatDescriptor.GET_SEMINARS_TIME_RANGES,
            new Object[] { chatId, EnumSet.of(SeminarStatus.ARCHIVED), timeRanges})
        .setListener(request -> {
            if (!request.checkError()) {
                @SuppressWarnings("unchecked")
                Map<TimeRange, List<SeminarInfo>> result = request.getResult();
                processArchived(result);
            }
        }).send();
    }

    private void updateArchived(boolean useRandomDelay) {
        log.debug("Scheduling update of already loaded archived seminars");
        // The loaded ranges are collected when the update runs, not when it is scheduled. If none
        // are loaded, no request is sent.
        scheduleUpdate(archivedUpdateInfo, () -> {
                List<SeminarsTimeRange> loadedTimeRanges = new ArrayList<>();
                for (Map.Entry<SeminarsTimeRange, List<SeminarInfo>> timeRangeSeminars: archivedSeminars.entrySet()) {
                    if (timeRangeSeminars.getValue() != null) {
                        loadedTimeRanges.add(timeRangeSeminars.getKey());
                    }
                }

                if (loadedTimeRanges.isEmpty()) {
                    return;
                }

                refreshArchived(loadedTimeRanges);
            }, useRandomDelay);
    }

    /**
     * Running, scheduled and the archive range list are always refetched. Archived lists and
     * undefined seminars are refetched only if they were loaded before.
     */
    private void refresh(boolean useRandomDelay) {
        log.debug("Refreshing all data");
        updateRunningScheduled(useRandomDelay);
        updateArchivedTimeRanges(useRandomDelay);
        if (archivedSeminars != null) {
            updateArchived(useRandomDelay);
        }
        if (undefinedSeminars != null) {
            updateUndefined(useRandomDelay);
        }
    }

    public boolean isCatalogLoading() {
        // Only running, scheduled and the archive range list count. Undefined seminars and the
        // per-range lists do not.
        return runningSeminars == null || scheduledSeminars == null || archivedSeminars == null;
    }

    public boolean isArchiveTimeRangeLoaded(SeminarsTimeRange timeRange) {
        return archivedSeminars != null && archivedSeminars.get(timeRange) != null;
    }

    public void loadArchivedTimeRange(SeminarsTimeRange timeRange) {
        if (log.debugEnabled()) {
            log.debug("Loading seminars for " + timeRange);
        }
        // A range whose list is already loaded is not fetched again. processArchived drops a reply
        // for a range that is not a key yet.
        if ((archivedSeminars == null) || (archivedSeminars.get(timeRange) == null)) {
            refreshArchived(Collections.singleton(timeRange));
        }
    }

    public void addListener(SeminarCatalogListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SeminarCatalogListener listener) {
        listeners.remove(listener);
    }

    /**
     * Searches running, scheduled, undefined and then archived lists, and patches only the first
     * match. Example: seminar 42 with count 3 in running gets +1, so its entry becomes count 4.
     * Listeners then get runningScheduledSeminarsUpdated(false), and a delayed refetch follows.
     * Lists handed out by the getters are unmodifiable views of these same lists, so callers see
     * the new entry. An id found in no list changes nothing.
     */
    private void handleRefCountChanged(int seminarId, int refCountChange) {
        if (runningSeminars != null) {
            for (int i = 0; i < runningSeminars.size(); i++) {
                SeminarInfo info = runningSeminars.get(i);
                if (info.getSeminar().getSeminarId() == seminarId) {
                    runningSeminars.set(i, new SeminarInfo(info.getSeminar(),
                        info.getReferencesCount() + refCountChange));
                    fireRunningScheduledUpdate(false);
                    updateRunningScheduled(true);
                    return;
                }
            }
        }
        if (scheduledSeminars != null) {
            for (int i = 0; i < scheduledSeminars.size(); i++) {
                SeminarInfo info = scheduledSeminars.get(i);
                if (info.getSeminar().getSeminarId() == seminarId) {
                    scheduledSeminars.set(i, new SeminarInfo(info.getSeminar(),
                        info.getReferencesCount() + refCountChange));
                    fireRunningScheduledUpdate(false);
                    updateRunningScheduled(true);
                    return;
                }
            }
        }
        if (undefinedSeminars != null) {
            for (int i = 0; i < undefinedSeminars.size(); i++) {
                SeminarInfo info = undefinedSeminars.get(i);
                if (info.getSeminar().getSeminarId() == seminarId) {
                    undefinedSeminars.set(i, new SeminarInfo(info.getSeminar(),
                        info.getReferencesCount() + refCountChange));
                    fireUndefinedUpdate();
                    updateUndefined(true);
                    return;
                }
            }
        }
        if (archivedSeminars != null) {
            for (Map.Entry<SeminarsTimeRange, List<SeminarInfo>> archivedRange : archivedSeminars.entrySet()) {
                List<SeminarInfo> archivedForTimeRange = archivedRange.getValue();
                if (archivedForTimeRange == null) {
                    continue;
                }

                for (int i = 0; i < archivedForTimeRange.size(); i++) {
                    SeminarInfo info = archivedForTimeRange.get(i);
                    if (info.getSeminar().getSeminarId() == seminarId) {
                        SeminarsTimeRange updatedRange = archivedRange.getKey();

                        archivedForTimeRange.set(i, new SeminarInfo(info.getSeminar(),
                                info.getReferencesCount() + refCountChange));
                        // The count passed is the loaded list's size, not the value in
                        // countsForRanges.
                        fireArchivedTimeRangeUpdated(updatedRange, archivedForTimeRange.size());

                        // Unlike the other categories, the archived range is refetched at once and
                        // without throttling.
                        refreshArchived(Collections.singleton(updatedRange));

                        return;
                    }
                }
            }
        }
    }

    /**
     * Like the other fire methods, this iterates listeners directly, so a callback must not add or
     * remove listeners.
     */
    private void fireRunningScheduledUpdate(boolean useRandomDelay) {
        for (SeminarCatalogListener listener : listeners) {
            listener.runningScheduledSeminarsUpdated(useRandomDelay);
        }
    }

    private void fireUndefinedUpdate() {
        for (SeminarCatalogListener listener : listeners) {
            listener.undefinedSeminarsUpdated();
        }
    }

    private void fireArchivedUpdate(SeminarsTimeRange timeRange, List<SeminarInfo> seminars) {
        for (SeminarCatalogListener listener : listeners) {
            listener.archivedSeminarsUpdated(timeRange, seminars);
        }
    }

    private void fireArchivedTimeRangeAdded(SeminarsTimeRange timeRange, int seminarsCount) {
        for (SeminarCatalogListener listener : listeners) {
            listener.archivedTimeRangeAdded(timeRange, seminarsCount);
        }
    }

    private void fireArchivedTimeRangeUpdated(SeminarsTimeRange timeRange, int seminarsCount) {
        for (SeminarCatalogListener listener : listeners) {
            listener.archivedTimeRangeUpdated(timeRange, seminarsCount);
        }
    }

    private void fireArchivedTimeRangeRemoved(SeminarsTimeRange timeRange) {
        for (SeminarCatalogListener listener : listeners) {
            listener.archivedTimeRangeRemoved(timeRange);
        }
    }

    /**
     * Each getter returns an unmodifiable view of the cached list, or an empty list while it is
     * not loaded.
     */
    public List<SeminarInfo> getRunningSeminars() {
        return wrap(runningSeminars);
    }

    public List<SeminarInfo> getScheduledSeminars() {
        return wrap(scheduledSeminars);
    }

    public List<SeminarInfo> getUndefinedSeminars() {
        // On first use, this sends an immediate request and returns empty.
        // undefinedSeminarsUpdated fires once the reply is stored.
        if (undefinedSeminars == null) {
            updateUndefined(false);
            return Collections.emptyList();
        }   else {
            return wrap(undefinedSeminars);
        }
    }

    /**
     * Ranges come in TreeMap key order, and each count is looked up in countsForRanges.
     */
    public List<SeminarsRangeCount> getArchivedTimeRanges() {
        if (archivedSeminars == null) {
            return Collections.emptyList();
        }

        List<SeminarsRangeCount> rangeCounts = new ArrayList<>(archivedSeminars.size());
        for (SeminarsTimeRange range: archivedSeminars.keySet()) {
            rangeCounts.add(new SeminarsRangeCount(range, countsForRanges.get(range)));
        }

        return rangeCounts;
    }

    public List<SeminarInfo> getArchivedSeminars(SeminarsTimeRange timeRange) {
        if (archivedSeminars == null) {
            return Collections.emptyList();
        } else {
            return wrap(archivedSeminars.get(timeRange));
        }
    }

    private static List<SeminarInfo> wrap(List<SeminarInfo> seminars) {
        return seminars == null ? Collections.<SeminarInfo>emptyList() : Collections.unmodifiableList(seminars);
    }

    /**
     * Does nothing when the supplier returns null. Seminars for which checkChatPermission with
     * VIEW returns non-null are skipped, and statuses other than RUNNING and SCHEDULED are dropped
     * by the switch.
     */
    private void processRunningAndScheduled(List<SeminarInfo> runningAndScheduled, boolean useRandomDelay) {
        log.debug("Got new running and scheduled seminars, updating");
        ChatCentralBase cc = chatCentralSupplier.get();
        if (cc == null) {
            return;
        }

        List<SeminarInfo> running = new ArrayList<>();
        List<SeminarInfo> scheduled = new ArrayList<>();

        for (SeminarInfo seminarInfo : runningAndScheduled) {
            if (cc.checkChatPermission(seminarInfo.getSeminar().getChatId(), ChatAccess.VIEW) != null) {
                continue;
            }

            switch (seminarInfo.getSeminar().getStatus()) {
                case RUNNING:
                    running.add(seminarInfo);
                    break;
                case SCHEDULED:
                    scheduled.add(seminarInfo);
                    break;
            }
        }

        // Running lists put the most recent first and scheduled lists put it last. Since the
        // cached lists are sorted the same way, equals compares content rather than reply order.
        running.sort(SeminarInfo.MOST_RECENT_FIRST);
        scheduled.sort(SeminarInfo.MOST_RECENT_LAST);

        boolean fire = false;
        // On the first reply the cached field is null, so equals is false and the list is always
        // stored and announced.
        if (!running.equals(runningSeminars)) {
            runningSeminars = running;
            fire = true;
        }
        if (!scheduled.equals(scheduledSeminars)) {
            scheduledSeminars = scheduled;
            fire = true;
        }

        if (fire) {
            fireRunningScheduledUpdate(useRandomDelay);
        }
    }

    /**
     * Returns without caching when the supplier returns null. The reply list is sorted in place
     * and kept as the cache.
     */
    private void processUndefined(List<SeminarInfo> undefined) {
        log.debug("Got new undefined, updating");
        ChatCentralBase cc = chatCentralSupplier.get();
        if (cc == null) {
            return;
        }

        undefined.sort(SeminarInfo.MOST_RECENT_LAST);
        if (!undefined.equals(undefinedSeminars)) {
            undefinedSeminars = undefined;
            fireUndefinedUpdate();
        }
    }

    /**
     * Example: cache {A: list, B: null}, reply A=3, B=0, C=2. countsForRanges becomes {A: 3, C:
     * 2}, B is removed, C is added with null, and A keeps its list. Events fire only after the map
     * is fully updated, in the order removed B, added C, updated A. Lists are not refetched here;
     * updateArchived does that.
     */
    private void processArchivedTimeRanges(List<SeminarsRangeCount> seminarsRangeCounts) {
        log.debug("Got new archived seminars time ranges, updating");
        if (archivedSeminars == null) {
            // The first reply creates the map, and this is one of the conditions that ends
            // isCatalogLoading.
            archivedSeminars = new TreeMap<>();
        }

        countsForRanges.clear();
        for (SeminarsRangeCount rangeCount: seminarsRangeCounts) {
            if (rangeCount.getSeminarsCount() > 0) {
                countsForRanges.put(rangeCount.getTimeRange(), rangeCount.getSeminarsCount());
            }
        }

        List<SeminarsTimeRange> toDelete = new ArrayList<>();
        for (SeminarsTimeRange timeRange: archivedSeminars.keySet()) {
            if (!countsForRanges.containsKey(timeRange)) {
                toDelete.add(timeRange);
            }
        }

        for (SeminarsTimeRange deletingTimeRange: toDelete) {
            // Removing a range also discards its loaded list.
            archivedSeminars.remove(deletingTimeRange);
        }

        List<SeminarsTimeRange> toAdd = new ArrayList<>();
        List<SeminarsTimeRange> toUpdate = new ArrayList<>();

        for (SeminarsTimeRange timeRange: countsForRanges.keySet()) {
            if (!archivedSeminars.containsKey(timeRange)) {
                toAdd.add(timeRange);
            } else {
                toUpdate.add(timeRange);
            }
        }

        for (SeminarsTimeRange addingTimeRange: toAdd) {
            archivedSeminars.put(addingTimeRange, null);
        }

        for (SeminarsTimeRange timeRange: toDelete) {
            fireArchivedTimeRangeRemoved(timeRange);
        }

        for (SeminarsTimeRange timeRange: toAdd) {
            fireArchivedTimeRangeAdded(timeRange, countsForRanges.get(timeRange));
        }

        for (SeminarsTimeRange timeRange: toUpdate) {
            fireArchivedTimeRangeUpdated(timeRange, countsForRanges.get(timeRange));
        }
    }

    private void processArchived(Map<TimeRange, List<SeminarInfo>> seminarsByTimeRange) {
        if (log.debugEnabled()) {
            @NonNls StringBuilder sb = new StringBuilder();
            sb.append("Got new archived seminars for");
            for (TimeRange timeRange: seminarsByTimeRange.keySet()) {
                sb.append(' ');
                sb.append(SeminarsTimeRange.getTimeRangeForTime(timeRange.getStartTime(), TIME_ZONE));
            }
            sb.append(", updating");
            log.debug(sb.toString());
        }

        // The newly created map is empty, so containsKey below fails for every entry and the whole
        // reply is dropped.
        if (archivedSeminars == null) {
            log.warn("Shouldn't happen - request for loading" +
                " archived seminars completed before loading archived time ranges");
            archivedSeminars = new TreeMap<>();
        }

        for (Map.Entry<TimeRange, List<SeminarInfo>> entry: seminarsByTimeRange.entrySet()) {
            SeminarsTimeRange seminarsTimeRange = SeminarsTimeRange.getTimeRangeForTime(entry.getKey().getStartTime(), TIME_ZONE);
            if (!archivedSeminars.containsKey(seminarsTimeRange)) {
                continue; // we could get result after real deleting this range
            }

            List<SeminarInfo> oldSeminars = archivedSeminars.get(seminarsTimeRange);
            List<SeminarInfo> newSeminars = entry.getValue();

            // Sorted in place so that equals with the cached list compares content, not reply
            // order.
            newSeminars.sort(SeminarInfo.MOST_RECENT_FIRST);
            if (!newSeminars.equals(oldSeminars)) {
                archivedSeminars.put(seminarsTimeRange, newSeminars);
                fireArchivedUpdate(seminarsTimeRange, newSeminars);
            }
        }
    }
}
