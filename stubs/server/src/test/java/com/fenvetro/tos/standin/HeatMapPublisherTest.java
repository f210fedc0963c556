package com.fenvetro.tos.standin;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.qdext.records.HeatMapRecord;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.formula.FormulaModel;
import com.fenvetro.tos.qdext.scanner.formula.FormulaParser;
import com.fenvetro.tos.qdext.scanner.formula.WatchSectionContainer;
import com.fenvetro.tos.util.HeatMapMessage;
import com.fenvetro.tos.util.HeatMapMessageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class HeatMapPublisherTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final Market market = server.getMarket();

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    void theIndexHeatMapHoldsItsSymbolsBySectorWithTheirChangeAndFollowsTheTrades() {
        // the formula as the client's heat map central builds it for the index of id 103
        String formula = FormulaParser.buildFormula(WatchList.Type.HEAT_MAP, new FormulaModel(
            List.of(WatchSectionContainer.createSymbolListSection(List.of("103"))), Collections.emptyList(),
            Collections.emptyList(), Collections.emptyList()));
        QDAgent agent = server.getTicker().agentBuilder().build();
        RecordBuffer subscription = new RecordBuffer(RecordMode.SUBSCRIPTION);
        HeatMapRecord.getInstance().subscribe(subscription, formula);
        agent.setSubscription(subscription);

        List<HeatMapMessage> tiles = received(agent);
        assertEquals(List.of("ABC", "XYZ", "MSFT"), tiles.stream().map(HeatMapMessage::getSymbol).toList());
        assertEquals(List.of(1033, 1194, 1194), tiles.stream().map(HeatMapMessage::getParentId).toList());
        long now = System.currentTimeMillis();
        for (int i = 1; market.getTrades("XYZ", 0).isEmpty(); i++)
            market.step(now + i * 1000L);
        tiles = received(agent);
        assertFalse(tiles.isEmpty());
        Market.Quote xyz = market.getQuote("XYZ");
        assertEquals(xyz.last, tiles.get(1).getLast(), 1e-9);
        assertEquals((xyz.last - xyz.prevClose) / xyz.prevClose, tiles.get(1).getPriceChange(), 1e-9);
    }

    private static List<HeatMapMessage> received(QDAgent agent) {
        List<HeatMapMessage> last = List.of();
        RecordBuffer data = new RecordBuffer();
        agent.retrieve(data);
        for (RecordCursor c; (c = data.next()) != null; )
            last = HeatMapMessageIO.decode((byte[]) HeatMapRecord.getInstance().getRawHeatMap(c));
        return last;
    }
}
