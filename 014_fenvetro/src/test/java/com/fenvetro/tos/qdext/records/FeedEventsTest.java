/*
 * Builds a ticker and a history collector on the client's scheme, plus a stream, and joins them in
 * a feed endpoint; each test publishes record buffers through a fresh distributor and checks what
 * the feed hands out. Quotes and trades go into the ticker, and time-and-sale and order records
 * into the history. Each test gets new collectors and a new feed, since JUnit makes a new instance
 * for each test.
 */
package com.fenvetro.tos.qdext.records;

import com.dxfeed.api.DXEndpoint;
import com.dxfeed.api.DXFeed;
import com.dxfeed.api.DXFeedSubscription;
import com.dxfeed.api.impl.DXEndpointImpl;
import com.dxfeed.event.market.MarketEvent;
import com.dxfeed.event.market.Order;
import com.dxfeed.event.market.OrderSource;
import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Side;
import com.dxfeed.event.market.TimeAndSale;
import com.dxfeed.event.market.Trade;
import com.dxfeed.model.market.OrderBookModel;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The records of the client's scheme, published into the collectors the client's feed is built
 * on, reach the feed's subscriptions and order book models as events.
 */
class FeedEventsTest {
    private static final QuoteRecord QUOTE = QuoteRecord.getInstance();
    private static final TradeRecord TRADE = TradeRecord.getInstance();
    private static final TimeAndSaleRecord TNS = TimeAndSaleRecord.getInstance();
    private static final OrderNTVRecord NTV = OrderNTVRecord.getInstance();

    private final QDTicker ticker = QDFactory.getDefaultFactory().tickerBuilder()
        .withScheme(ThinkorswimDataScheme.getInstance()).build();
    private final QDHistory history = QDFactory.getDefaultFactory().historyBuilder()
        .withScheme(ThinkorswimDataScheme.getInstance()).build();
    /**
     * Records processed into these collectors reach the feed's subscriptions and models.
     */
    private final DXFeed feed = new DXEndpointImpl(DXEndpoint.Role.FEED, ticker,
        QDFactory.getDefaultFactory().createStream(ThinkorswimDataScheme.getInstance()), history).getFeed();

    @Test
    void subscriptionTakesQuoteTradeAndTimeAndSaleEventsAndTheLastQuoteIsKnown() {
        DXFeedSubscription<MarketEvent> subscription =
            new DXFeedSubscription<>(Quote.class, Trade.class, TimeAndSale.class);
        List<MarketEvent> events = new ArrayList<>();
        // Batches are appended as they are delivered, so the list keeps delivery order.
        subscription.addEventListener(events::addAll);
        feed.attachSubscription(subscription);
        subscription.addSymbols(List.of("IBM"));

        RecordBuffer data = RecordBuffer.getInstance();
        RecordCursor quote = QUOTE.add(data, "IBM");
        QUOTE.setBidPrice(quote, 101.25);
        QUOTE.setAskPrice(quote, 101.5);
        TRADE.setLastPrice(TRADE.add(data, "IBM"), 101.3);
        // The quote and the trade go to the ticker in one buffer, and the sale goes to the history
        // in another.
        ticker.distributorBuilder().build().process(data);
        RecordBuffer tape = RecordBuffer.getInstance();
        RecordCursor sale = TNS.add(tape, "IBM");
        TNS.setTime(sale, System.currentTimeMillis() + 60_000);
        TNS.setPrice(sale, 101.3);
        TNS.setFlags(sale, 2 << 5); // sold into the bid
        history.distributorBuilder().build().process(tape);

        // Three events in publish order: the quote, the trade, then the sale.
        assertEquals(3, events.size());
        assertEquals(101.25, ((Quote) events.get(0)).getBidPrice());
        assertEquals(101.3, ((Trade) events.get(1)).getPrice());
        assertEquals(Side.SELL, ((TimeAndSale) events.get(2)).getAggressorSide());
        // getLastEvent fills the given Quote with the last quote the feed knows for IBM, here the
        // ask published above.
        assertEquals(101.5, feed.getLastEvent(new Quote("IBM")).getAskPrice());
    }

    @Test
    void orderBookModelKeepsTheBookBestFirstAndTellsItsListeners() {
        OrderBookModel model = new OrderBookModel();
        // Attaching and setting the symbol before anything is published lets the model see the
        // whole book.
        model.attach(feed);
        model.setSymbol("IBM");
        List<Object> changes = new ArrayList<>();
        model.addListener(changes::add);

        RecordBuffer book = RecordBuffer.getInstance();
        // Two buy orders and one sell order; side 1 is expected to land on the buy side and side 2
        // on the sell side.
        addOrder(book, 1, 1, 100.0, "ARCA");
        addOrder(book, 2, 1, 100.5, "NSDQ");
        addOrder(book, 3, 2, 101.0, "EDGX");
        history.distributorBuilder().build().process(book);

        assertFalse(changes.isEmpty());
        // Best first: the 100.5 bid leads even though it was added second.
        assertEquals(List.of(100.5, 100.0), prices(model.getBuyOrders()));
        assertEquals(List.of(101.0), prices(model.getSellOrders()));
        Order best = model.getBuyOrders().get(0);
        // Orders built from these records carry the NTV source and the MMID as their market maker.
        assertEquals(OrderSource.NTV, best.getSource());
        assertEquals("NSDQ", best.getMarketMaker());

        RecordBuffer removal = RecordBuffer.getInstance();
        // Sending index 2 again with the remove flag takes the 100.5 bid out, leaving 100.0 alone.
        addOrder(removal, 2, 1, 100.5, "NSDQ").setEventFlags(EventFlag.REMOVE_EVENT.flag());
        history.distributorBuilder().build().process(removal);
        assertEquals(List.of(100.0), prices(model.getBuyOrders()));
    }

    /**
     * Adds one IBM order with the side shifted into the flags and a size of 300; returns the
     * cursor so a caller can add event flags.
     */
    private static RecordCursor addOrder(RecordBuffer buffer, int index, int side, double price, String mmid) {
        RecordCursor order = NTV.add(buffer, "IBM");
        NTV.setIndex(order, index);
        NTV.setFlags(order, side << 2);
        NTV.setPrice(order, price);
        NTV.setSize(order, 300);
        NTV.setMMID(order, mmid);
        return order;
    }

    private static List<Double> prices(List<Order> orders) {
        List<Double> prices = new ArrayList<>();
        for (Order order : orders)
            prices.add(order.getPrice());
        return prices;
    }
}
