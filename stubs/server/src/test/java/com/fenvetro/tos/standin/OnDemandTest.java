package com.fenvetro.tos.standin;

import com.dxfeed.ondemand.impl.MarketDataReplay;
import com.dxfeed.ondemand.impl.MarketDataToken;
import com.fenvetro.qd.SubscriptionBuffer;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.qdext.records.QuoteRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A past day replays from the stand-in's market: the replay the client drives, given the token the
 * client asks for, quotes a symbol at a past time within that minute's bar of the market's walk,
 * and an update later in the day quotes it anew.
 */
class OnDemandTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    OnDemandTest() {
        server.getWeb().start();
    }

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void aPastDayReplaysTheMarketsQuotes() throws Exception {
        MarketDataToken token = (MarketDataToken) new UserCalls(server, "trader").call(
            ExternalServicesDescriptor.GET_ON_DEMAND_MARKET_DATA_TOKEN);
        // noon of a day three days ago in the server's zone, so that an hour later is of that day too
        ZoneId zone = ZoneId.of(server.getData().server.timeZone);
        long time = LocalDate.now(zone).minusDays(3).atTime(12, 0, 30).atZone(zone).toInstant().toEpochMilli();
        assertTrue(token.getServiceMinTime() < time && time < token.getServiceMaxTime());
        QuoteRecord quote = QuoteRecord.getInstance();
        SubscriptionBuffer subscription = new SubscriptionBuffer();
        quote.subscribe(subscription, "ABC");

        MarketDataReplay replay = new MarketDataReplay();
        replay.setToken(token);
        replay.setSubscription(subscription);
        replay.setTime(time);
        replay.start();
        assertEquals(1, replay.getAvailableData(time));
        RecordCursor snapshot = replay.getSnapshot(time).next();
        double mid = (quote.getBidPrice(snapshot) + quote.getAskPrice(snapshot)) / 2;
        List<Market.Bar> minute = server.getMarket().getBars("ABC", Market.MINUTE, time);
        assertEquals(time - 30_000, minute.get(0).time);
        assertTrue(minute.get(0).low - 0.01 <= mid && mid <= minute.get(0).high + 0.01, "within the minute's bar");

        RecordBuffer update = replay.getUpdate(time + 3600_000L);
        assertNotEquals(quote.getBidPrice(snapshot), quote.getBidPrice(update.next()));
        replay.stop();
    }
}
