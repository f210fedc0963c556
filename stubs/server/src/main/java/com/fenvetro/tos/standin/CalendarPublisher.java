/*
 * Part of the trading server stand-in (stubs/server): the market calendar's events it publishes.
 */
package com.fenvetro.tos.standin;

import com.dxfeed.event.market.MarketEventSymbols;
import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.CorporateActionType;
import com.fenvetro.tos.chartdata.CorporateActionTypeSubscription;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.CorpActionHistoryRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.EconodayRecord;
import com.fenvetro.tos.qdext.records.NextCorpActionsRecord;
import com.fenvetro.util.Timing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Publishes the market calendar of the data file, whose days count from the day the server
 * starts.
 * <ul>
 * <li>History: the companies' earnings, dividends, splits and conference calls on their records
 * ({@code EarningsHistory} and the others), as a snapshot of the actions of a symbol from the time
 * asked, or of every symbol on the days the subscription's {@code from} and {@code to} attributes
 * name; each action is written by the client's own corporate action types.</li>
 * <li>Ticker: the economic events on the {@code Econoday} record: the list of all events for
 * {@code ;<count>}, an event with its texts and figures for {@code <id>;}; a company's next
 * earnings, dividend, split and conference call on the {@code NextCorpActions} record.</li>
 * </ul>
 */
public class CalendarPublisher {
    private static final Logging log = Logging.getLogging(CalendarPublisher.class);

    private final StandInData data;
    private final Market market;
    private final Timing timing = Timing.CST;
    private final int startDay;
    private final QDDistributor ticker;
    private final QDDistributor history;

    public CalendarPublisher(StandInData data, Market market, long start, QDCollector tickerCollector,
        QDCollector historyCollector)
    {
        this.data = data;
        this.market = market;
        this.startDay = timing.getByTime(start).day_id;
        this.ticker = tickerCollector.distributorBuilder().build();
        this.history = historyCollector.distributorBuilder().build();
        listen(ticker.getAddedSubscriptionProvider(), this::tickerSubscribed);
        listen(history.getAddedSubscriptionProvider(), this::historySubscribed);
        // The removals are taken too, so that a key subscribed again is heard of as added.
        listen(ticker.getRemovedSubscriptionProvider(), (record, symbol, time) -> { });
        listen(history.getRemovedSubscriptionProvider(), (record, symbol, time) -> { });
    }

    public void close() {
        ticker.close();
        history.close();
    }

    private interface Subscribed {
        void apply(DataRecord record, String symbol, long time);
    }

    private static void listen(SubscriptionProvider provider, Subscribed subscribed) {
        provider.setSubscriptionListener(p -> p.retrieveSubscription(new SubscriptionVisitor() {
            @Override
            public boolean hasCapacity() {
                return true;
            }

            @Override
            public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                String decoded = ThinkorswimDataScheme.CODEC.decode(cipher, symbol);
                try {
                    subscribed.apply(record, decoded, time);
                } catch (RuntimeException e) {
                    log.error("Cannot publish " + record.getName() + ":" + decoded, e);
                }
            }
        }));
    }

    // ==================== economic events ====================

    private void tickerSubscribed(DataRecord record, String symbol, long time) {
        if (record == NextCorpActionsRecord.getInstance()) {
            publishNext(symbol);
            return;
        }
        if (record != EconodayRecord.getInstance())
            return;
        Object payload = null;
        if (symbol.startsWith(String.valueOf(EconodayEvent.DELIMITER))) {
            ArrayList<EconodayEvent.Essence> list = new ArrayList<>();
            for (StandInData.EconomicEvent e : data.economicEvents)
                list.add(event(e).getEssence());
            payload = list;
        } else {
            for (StandInData.EconomicEvent e : data.economicEvents)
                if (symbol.equals(e.id + String.valueOf(EconodayEvent.DELIMITER)))
                    payload = event(e);
        }
        if (payload == null)
            return;
        RecordBuffer buffer = new RecordBuffer();
        EconodayRecord.getInstance().setList(((DataRecordImpl) record).add(buffer, symbol), bytes(payload));
        ticker.process(buffer);
    }

    private EconodayEvent event(StandInData.EconomicEvent e) {
        List<EconodayEvent.Value> values = new ArrayList<>();
        for (StandInData.EconomicValue v : e.values)
            values.add(new EconodayEvent.Value(v.actual, v.previous, v.consensus, v.name, v.prefix, v.suffix));
        long time = timing.getById(startDay + e.day).day_start + LocalTime.parse(e.time).toSecondOfDay() * 1000L;
        return new EconodayEvent(e.id, e.name, e.code, time, time, e.highlights, e.definition, e.description, null,
            null, null, values);
    }

    private static byte[] bytes(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    // ==================== corporate actions ====================

    private void historySubscribed(DataRecord record, String symbol, long time) {
        CorporateActionType type = null;
        for (CorporateActionType t : CorporateActionType.values())
            if (t.getRecord() == record)
                type = t;
        if (type == null)
            return;
        List<CorporateAction> actions = new ArrayList<>();
        if (ChartSymbolUtil.isAnySymbol(symbol)) {
            int from = Integer.parseInt(MarketEventSymbols.getAttributeStringByKey(symbol,
                CorporateActionTypeSubscription.FROM_DAY_ATTRIBUTE));
            int to = Integer.parseInt(MarketEventSymbols.getAttributeStringByKey(symbol,
                CorporateActionTypeSubscription.TO_DAY_ATTRIBUTE));
            for (CorporateAction action : getActions(type, null))
                if (timing.getByTime(action.getTime()).day_id >= from && timing.getByTime(action.getTime()).day_id <= to)
                    actions.add(action);
        } else {
            String resolved = market.resolve(symbol);
            for (CorporateAction action : getActions(type, resolved == null ? symbol : resolved))
                if (action.getTime() >= DataRecordImpl.qdTimeToMs(time))
                    actions.add(action);
        }
        publishSnapshot((CorpActionHistoryRecord) record, symbol, time, actions);
    }

    /**
     * Publishes the first action of each type from today on of the company of the symbol; none for
     * a type it has none of.
     */
    private void publishNext(String symbol) {
        String resolved = market.resolve(symbol);
        String company = resolved == null ? symbol : resolved;
        NextCorpActionsRecord record = NextCorpActionsRecord.getInstance();
        RecordBuffer buffer = new RecordBuffer();
        RecordCursor cursor = record.add(buffer, symbol);
        record.setEarning(cursor, next(CorporateActionType.EARNINGS, company));
        record.setDividend(cursor, next(CorporateActionType.DIVIDEND, company));
        record.setSplit(cursor, next(CorporateActionType.SPLIT, company));
        record.setConferenceCall(cursor, next(CorporateActionType.CONFERENCE_CALL, company));
        ticker.process(buffer);
    }

    private CorporateAction next(CorporateActionType type, String symbol) {
        long today = timing.getByTime(System.currentTimeMillis()).day_start;
        CorporateAction next = null;
        for (CorporateAction action : getActions(type, symbol))
            if (action.getTime() >= today && (next == null || action.getTime() < next.getTime()))
                next = action;
        return next;
    }

    /**
     * The actions of the type of the company of the symbol, or of every company for null.
     */
    List<CorporateAction> getActions(CorporateActionType type, String symbol) {
        List<CorporateAction> result = new ArrayList<>();
        for (StandInData.Company c : data.companies) {
            if (symbol != null && !symbol.equals(c.symbol))
                continue;
            StandInData.Instrument instrument = data.findInstrument(c.symbol);
            String name = instrument == null ? c.symbol : instrument.description;
            switch (type) {
                case EARNINGS:
                    for (StandInData.EarningsEvent e : c.earnings) {
                        EarningsData.AnnouncementTime at = EarningsData.AnnouncementTime.valueOf(e.time);
                        long date = EarningsData.adjustEstimatedTime(day(e.day), at);
                        result.add(new EarningsData(c.symbol, EarningsData.Quarter.getByName(e.quarter), e.eps, date, at,
                            null, c.website, e.actualEps == null ? 0 : date, e.actualEps == null ? Double.NaN : e.actualEps,
                            Double.NaN, e.actualEps == null ? null : "USD",
                            e.actualEps == null ? null : EarningsData.Quarter.getByName(e.quarter), null, name,
                            CorporateAction.Status.ACTUAL, e.fiscalYear));
                    }
                    break;
                case DIVIDEND:
                    for (StandInData.DividendEvent d : c.dividends)
                        result.add(new DividendData(c.symbol, d.amount, dayTime(d.announcedDay), dayTime(d.recordDay),
                            dayTime(d.payDay), dayTime(d.exDay), name, c.website, CorporateAction.Status.ACTUAL,
                            DividendData.Frequency.QUARTERLY));
                    break;
                case SPLIT:
                    for (StandInData.SplitEvent s : c.splits)
                        result.add(new SplitData(c.symbol, s.numerator, s.denominator, dayTime(s.announcedDay),
                            dayTime(s.day), dayTime(s.day), name, c.website, CorporateAction.Status.ACTUAL));
                    break;
                case CONFERENCE_CALL:
                    for (StandInData.ConferenceCall call : c.conferenceCalls)
                        result.add(new ConferenceCallData(c.symbol, day(call.day) + LocalTime.parse(call.time).toSecondOfDay() * 1000L,
                            call.number, call.passCode, call.url, name, c.website, CorporateAction.Status.ACTUAL));
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /** The start of the day so many days from the server's start. */
    private long day(int days) {
        return timing.getById(startDay + days).day_start;
    }

    /** The time a corporate action's date of that day reads back as. */
    private long dayTime(int days) {
        return CorporateAction.getTimeWithOffset(day(days));
    }

    /**
     * Publishes the actions as a snapshot of the key: newest first, the first flagged as its begin
     * and the last as its end; none make an empty snapshot at the time.
     */
    private void publishSnapshot(CorpActionHistoryRecord record, String symbol, long time, List<CorporateAction> actions) {
        RecordBuffer rows = new RecordBuffer();
        List<RecordCursor> cursors = new ArrayList<>();
        for (CorporateAction action : actions)
            cursors.add(action.addTo(rows, symbol));
        cursors.sort(Comparator.comparingLong(RecordCursor::getTime).reversed());
        RecordBuffer snapshot = new RecordBuffer();
        if (cursors.isEmpty()) {
            RecordCursor empty = ((DataRecordImpl) record).add(snapshot, symbol);
            empty.setTime(time);
            empty.setEventFlags(EventFlag.SNAPSHOT_BEGIN.flag() | EventFlag.SNAPSHOT_END.flag() | EventFlag.REMOVE_EVENT.flag());
        }
        for (int i = 0; i < cursors.size(); i++) {
            RecordCursor cursor = snapshot.append(cursors.get(i));
            cursor.setEventFlags((i == 0 ? EventFlag.SNAPSHOT_BEGIN.flag() : 0) |
                (i == cursors.size() - 1 ? EventFlag.SNAPSHOT_END.flag() : 0));
        }
        history.process(snapshot);
    }
}
