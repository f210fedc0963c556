/*
 * Checks quote records in two ways: a buffer gives back the quotes added to it, in order, with
 * their symbols and prices, and a stream hands a published quote only to the agent subscribed to
 * its symbol.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class QuoteRecordTest {
    private static final QuoteRecord QUOTE = QuoteRecord.getInstance();

    @Test
    void bufferGivesBackTheQuotesAddedToIt() {
        RecordBuffer buf = RecordBuffer.getInstance();
        QUOTE.setBidPrice(QUOTE.add(buf, "IBM"), 101.25);
        QUOTE.setAskPrice(QUOTE.add(buf, "/ESZ25"), 5000.5); // not packable: travels as text

        // next walks the buffer in the order records were added and gives null after the last one.
        RecordCursor cur = buf.next();
        assertEquals("IBM", DataRecordImpl.getTickerSymbol(cur));
        assertEquals(101.25, QUOTE.getBidPrice(cur));
        cur = buf.next();
        assertEquals("/ESZ25", DataRecordImpl.getTickerSymbol(cur));
        assertEquals(5000.5, QUOTE.getAskPrice(cur));
        assertNull(buf.next());
    }

    @Test
    void streamHandsPublishedQuoteToTheAgentSubscribedToItsSymbol() {
        QDStream stream = QDFactory.getDefaultFactory().streamBuilder()
            .withScheme(ThinkorswimDataScheme.getInstance()).build();
        Map<String, Double> bids = new HashMap<>();
        QDAgent agent = stream.agentBuilder().build();
        // The visitor is called for each quote record the agent receives and keeps the bid by
        // symbol.
        agent.setRecordListener(new RecordVisitor() {
            @Override
            public void visitQuoteRecord(QuoteRecord rec, RecordCursor cur) {
                bids.put(DataRecordImpl.getTickerSymbol(cur), rec.getBidPrice(cur));
            }
        });
        // The subscription buffer holds the symbols to subscribe to; only IBM is added.
        RecordBuffer sub = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        QUOTE.subscribe(sub, "IBM");
        agent.addSubscription(sub);

        RecordBuffer data = RecordBuffer.getInstance();
        QUOTE.setBidPrice(QUOTE.add(data, "IBM"), 101.25);
        // MSFT is published too but not subscribed, so the map must hold IBM alone.
        QUOTE.setBidPrice(QUOTE.add(data, "MSFT"), 300);
        stream.distributorBuilder().build().process(data);

        assertEquals(Map.of("IBM", 101.25), bids);
        stream.close();
    }
}
