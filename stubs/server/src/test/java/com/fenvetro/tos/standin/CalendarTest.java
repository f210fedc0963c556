package com.fenvetro.tos.standin;

import com.fenvetro.io.IOUtil;
import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.chartdata.CorporateActionType;
import com.fenvetro.tos.chartdata.CorporateActionTypeSubscription;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.invoker.beans.CustomCalendarManagementDescriptor;
import com.fenvetro.tos.qdext.records.EconodayRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.util.Timing;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CalendarTest {
    private final long start = System.currentTimeMillis();
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final SessionCalls trader = new SessionCalls(server, "trader");

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void theMonthHoldsTheCompaniesEarningsAndTheEconomicEventsAndAnAddedCustomEventStays() throws Exception {
        int today = Timing.CST.getByTime(start).day_id;
        QDAgent history = server.getHistory().agentBuilder().withHistorySnapshot(true).build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        CorporateActionTypeSubscription.subscribeForAllSymbols(CorporateActionType.EARNINGS, subscription, today - 20, today + 20);
        history.setSubscription(subscription);
        List<String> earnings = new ArrayList<>();
        RecordBuffer data = new RecordBuffer();
        history.retrieve(data);
        for (RecordCursor c; (c = data.next()) != null; ) {
            if (EventFlag.REMOVE_EVENT.in(c.getEventFlags()))
                continue;
            EarningsData e = EarningsData.createFrom(EarningsHistoryRecord.getInstance(), c);
            earnings.add(e.getSymbol() + " " + (Timing.CST.getByTime(e.getTime()).day_id - today));
        }
        assertEquals(List.of("XYZ 8", "ABC 2", "MSFT -5"), earnings);

        QDAgent ticker = server.getTicker().agentBuilder().build();
        subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        EconodayRecord.getInstance().subscribe(subscription, ";3000");
        ticker.setSubscription(subscription);
        data = new RecordBuffer();
        ticker.retrieve(data);
        RecordCursor list = data.next();
        List<EconodayEvent.Essence> events = (List<EconodayEvent.Essence>) IOUtil.bytesToObject(
            (byte[]) Marshalled.unwrap(EconodayRecord.getInstance().getRawList(list)));
        assertEquals("Housing Starts", events.get(0).getName());

        CustomCalendarEvent sent = CustomCalendarEvent.createBuilder().setCalendarId(1).setName("Desk lunch")
            .setStartDayId(today + 4).setEndDayId(today + 4).setStartTimeOffs(12 * 3600_000L).setEndTimeOffs(13 * 3600_000L)
            .createEvent();
        Collection<CustomCalendarEvent> added = (Collection<CustomCalendarEvent>)
            trader.call(CustomCalendarManagementDescriptor.ADD_EVENTS, List.of(sent));
        Map<CustomCalendar, Collection<CustomCalendarEvent>> active = (Map<CustomCalendar, Collection<CustomCalendarEvent>>)
            new SessionCalls(server, "viewer").call(CustomCalendarManagementDescriptor.GET_ACTIVE_EVENTS);
        assertTrue(active.values().iterator().next().containsAll(added));
        assertEquals(List.of("Quarterly webinar", "Desk lunch"),
            active.values().iterator().next().stream().map(CustomCalendarEvent::getName).toList());
    }

    @Test
    void theEconomicEventsComeAgainToAClientThatSubscribesAfterTheFirstLeft() {
        for (int login = 0; login < 2; login++) {
            QDAgent ticker = server.getTicker().agentBuilder().build();
            RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
            EconodayRecord.getInstance().subscribe(subscription, ";3000");
            ticker.setSubscription(subscription);
            RecordBuffer data = new RecordBuffer();
            ticker.retrieve(data);
            assertTrue(data.next() != null, "login " + login);
            ticker.close();
        }
    }
}
