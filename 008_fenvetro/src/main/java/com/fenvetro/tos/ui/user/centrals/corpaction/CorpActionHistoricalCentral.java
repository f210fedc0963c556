/*
 * Loads historical corporate actions through a QDCentralAgent history subscription, caches them by
 * month and type, and pushes changes to every registered agent. A subscription is built in a
 * RecordBuffer in one of two ways. The first covers one symbol from a given time. The second
 * covers all symbols over a 42-day window, plus a window for each cached month. Each incoming
 * batch goes through historyDataAvailable to a fresh visitor, which edits the cached lists in
 * place and notes which months gained actions and which actions were removed. Agents then get the
 * full cached list of each type for every updated month, followed by one removal list.
 */
package com.fenvetro.tos.ui.user.centrals.corpaction;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.qd.util.TimeSequenceUtil;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.CorporateActionType;
import com.fenvetro.tos.chartdata.CorporateActionTypeSubscription;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.CorpActionHistoryRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.HistoryDataListener;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.LRUCache;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The central that responsible for opening qd-storage historical subscription for corporate actions
 * for the specified symbol or for all symbols.
 * Also, it holds information about all interested corporate agents in the context, and sends changes of currently
 * downloaded corporate actions to them.
 */
public class CorpActionHistoricalCentral extends BaseCentral<CorpActionHistoricalAgent> implements HistoryDataListener {

    /**
     * Width in days of each all-symbols window. A start day id of 1000 passes 1000 and 1042 as the
     * bounds.
     */
    private static final int CALENDAR_VIEW_MAX_DAYS = 42;
    private final QDCentralAgent qdAgent;

    public static final PropertyKey<CorpActionHistoricalCentral> KEY = new PropertyKey<>(CorpActionHistoricalCentral.class, false);

    public CorpActionHistoricalCentral(ContextDescriptor cd) {
        super(cd, KEY);
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setHistoryListener(this);
    }

    /**
     * Maps a month-start day id to that month's actions by type, with capacity argument 6. A month
     * evicted from here is no longer re-requested by requestGetEvents.
     */
    @NonNls
    private final LRUCache<Integer, Map<CorporateActionType, List<CorporateAction>>> cachedEvents =
        new LRUCache<>("CorpActionHistoricalCentral.cachedEvents", 6);

    @NotNull
    private List<CorporateAction> getCachedActions(CorporateActionType type, int dayId) {
        // Creates the map and list on demand, so the visitor always gets a mutable list. A side
        // effect is that even a remove record for an uncached month creates a cache entry.
        Map<CorporateActionType, List<CorporateAction>> events = cachedEvents.computeIfAbsent(dayId,
            id -> new EnumMap<>(CorporateActionType.class));
        return events.computeIfAbsent(type, k -> new ArrayList<>());
    }

    private void fireUpdateEvents(List<CorporateAction> events) {
        // Empty lists are skipped, so agents never receive an empty notification.
        if (events.isEmpty()) return;
        for (CorpActionHistoricalAgent agent : agents) {
            agent.fireUpdateEvents(events);
        }
    }

    private void fireRemoveEvents(List<CorporateAction> events) {
        if (events.isEmpty()) return;
        for (CorpActionHistoricalAgent agent : agents) {
            agent.fireRemoveEvents(events);
        }
    }

    void subscribe(String symbol, long fromMillis) {
        RecordBuffer buffer = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        // Converts epoch millis to the qd time-sequence form expected by the subscription.
        long qdTime = TimeSequenceUtil.getTimeSequenceFromTimeMillis(fromMillis);
        for (CorporateActionType type : CorporateActionType.values()) {
            CorporateActionTypeSubscription.subscribe(type, buffer, symbol, qdTime);
        }
        qdAgent.setHistorySubscription(buffer);
        // Each buffer from getInstance is released once it has been handed to the agent.
        buffer.release();
    }

    void subscribeForAllSymbols(int startDayId) {
        requestGetEvents(startDayId);
    }

    /**
     * Creates one historical subscription for all {@link CorporateActionType}s for all symbols
     * and passes this subscription to {@link QDCentralAgent}.
     */
    private void requestGetEvents(int startDayId) {
        RecordBuffer buffer = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        for (CorporateActionType type : CorporateActionType.values()) {
            CorporateActionTypeSubscription.subscribeForAllSymbols(type,
                buffer, startDayId, startDayId + CALENDAR_VIEW_MAX_DAYS);
        }
        // additional request for the already cached periods
        for (Integer key: cachedEvents.keySet()) {
            // Cached keys are month-start day ids, so each cached month gets its own window. For
            // example, with start 1000 and cached key 990, the request carries both 1000–1042 and
            // 990–1032.
            for (CorporateActionType type : CorporateActionType.values()) {
                CorporateActionTypeSubscription.subscribeForAllSymbols(type,
                    buffer, key, key + CALENDAR_VIEW_MAX_DAYS);
            }
        }
        qdAgent.setHistorySubscription(buffer);
        buffer.release();
    }

    @Override
    public void historyDataAvailable(RecordProvider provider) {
        // A new visitor per batch means updatedMonths and removedActions describe only this
        // provider's records.
        CorporateActionsRecordVisitor recordVisitor =
            new CorporateActionsRecordVisitor(this::getCachedActions);
        recordVisitor.recordsAvailable(provider);
        // Updates are sent before removals. An action removed in this batch is therefore absent
        // from the updated lists.
        notifyCorporateActionsUpdated(recordVisitor.updatedMonths);
        fireRemoveEvents(recordVisitor.removedActions);
    }

    private void notifyCorporateActionsUpdated(Set<Integer> updatedMonths) {
        for (Integer id : updatedMonths) {
            // The month may be missing if the cache evicted it during this batch; such months are
            // silently skipped.
            Map<CorporateActionType, List<CorporateAction>> eventsByType = cachedEvents.get(id);
            if (eventsByType != null) {
                // The whole cached list of each type is sent, not just the new actions. A month
                // holding three dividends with one new dividend sends all three.
                eventsByType.keySet().stream()
                    .filter(Objects::nonNull)
                    .forEach(type ->
                        fireUpdateEvents(eventsByType.get(type)));
            }
        }
    }

    /**
     * Parses corporate action records.
     */
    private static class CorporateActionsRecordVisitor extends RecordVisitor {

        /**
         * Supplies the cached list of actions for a type and month.
         * The returned list is modified in place when actions are added or removed.
         */
        private final BiFunction<CorporateActionType, Integer, List<CorporateAction>> cachedEventsProvider;

        /**
         * A set, so a month receiving many added actions is notified only once.
         */
        private final Set<Integer> updatedMonths = new HashSet<>();
        /**
         * Collects every action taken out of the cache during this batch, across all months and
         * types.
         */
        private final List<CorporateAction> removedActions = new ArrayList<>();

        private CorporateActionsRecordVisitor(BiFunction<CorporateActionType, Integer, List<CorporateAction>> cachedEventsProvider) {
            this.cachedEventsProvider = cachedEventsProvider;
        }

        private static boolean isRemoveRecord(RecordCursor cur) {
            return EventFlag.REMOVE_EVENT.in(cur.getEventFlags());
        }

        private static int getMonthId(CorporateAction action) {
            // Day id of the first day of the month the action falls into.
            Timing.Day day = TimeDef.SERVER.getByTime(action.getTime());
            return TimeDef.SERVER.getByTime(day.month_start).day_id;
        }

        private static boolean symbolMatches(CorpActionHistoryRecord rec, RecordCursor cur,
                                             String eventSymbol, String actionSymbol) {
            // A wildcard event symbol delegates matching to CorporateAction.symbolMatches against
            // the record. Otherwise, matching is exact string equality.
            if (ChartSymbolUtil.isAnySymbol(eventSymbol)) {
                return CorporateAction.symbolMatches(rec, cur, actionSymbol);
            }
            return actionSymbol.equals(eventSymbol);
        }

        private static List<CorporateAction> getActionsToRemove(List<CorporateAction> actions, CorporateAction data,
                                                                CorpActionHistoryRecord rec, RecordCursor cur) {
            String eventSymbol = data.getSymbol();
            // Selects every cached action with the same time and a matching symbol. Several equal
            // entries added earlier are therefore all removed together.
            return actions.stream()
                .filter(action -> action.getTime() == data.getTime())
                .filter(action -> symbolMatches(rec, cur, eventSymbol, action.getSymbol()))
                .collect(Collectors.toList());
        }

        @NotNull
        private List<CorporateAction> getCachedActions(CorporateActionType type, int dayId) {
            return cachedEventsProvider.apply(type, dayId);
        }

        private void handleEvent(CorpActionHistoryRecord record, RecordCursor cursor, CorporateAction data) {
            // Cancelled actions are ignored
            if (CorporateAction.Status.CANCELLED.equals(data.getStatus())) return;

            // The month comes from the action's own time, so a remove record looks in the same
            // list its add was stored in.
            int monthId = getMonthId(data);
            List<CorporateAction> actions = getCachedActions(data.getType(), monthId);
            // Removals do not mark the month as updated. A month whose only change is a removal
            // reaches agents through fireRemoveEvents alone.
            if (isRemoveRecord(cursor)) {
                List<CorporateAction> actionsToRemove = getActionsToRemove(actions, data, record, cursor);
                actions.removeAll(actionsToRemove);
                removedActions.addAll(actionsToRemove);
            } else {
                // The action is appended as is, and the month is marked so its whole list is
                // resent after the batch.
                actions.add(data);
                updatedMonths.add(monthId);
            }
        }

        @Override
        public void visitDividendHistoryRecord(DividendHistoryRecord rec, RecordCursor cur) {
            // Each visit method builds the typed data object from the cursor and routes it through
            // handleEvent. Cancelled actions and month bucketing are therefore handled the same
            // way for all four record kinds.
            handleEvent(rec, cur, DividendData.createFrom(rec, cur));
        }

        @Override
        public void visitSplitHistoryRecord(SplitHistoryRecord rec, RecordCursor cur) {
            handleEvent(rec, cur, SplitData.createFrom(rec, cur));
        }

        @Override
        public void visitEarningsHistoryRecord(EarningsHistoryRecord rec, RecordCursor cur) {
            handleEvent(rec, cur, EarningsData.createFrom(rec, cur));
        }

        @Override
        public void visitConferenceCallHistoryRecord(ConferenceCallHistoryRecord rec, RecordCursor cur) {
            handleEvent(rec, cur, ConferenceCallData.createFrom(rec, cur));
        }
    }
}
