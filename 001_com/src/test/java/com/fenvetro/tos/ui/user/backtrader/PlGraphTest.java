/*
 * Checks PlGraph's private createSymbol by reflection. A back-trade of a single option leg must
 * become a composite symbol that the study logic accepts. Its one component must decode to the
 * traded option, its weight, its time range and its price.
 */
package com.fenvetro.tos.ui.user.backtrader;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.thinkscript.runtime.symbolLogic.ErrorSymbolLogic;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.toschart.common.SubscriptionTimeRange;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class PlGraphTest {

    /**
     * Back-test: the position symbol of a back-trade of 10 Jan 50 calls at 1.05, which the
     * P/L graph's study reads, parses as a composite and as a study's symbol: the listed option,
     * 10 contracts of 100, with the range from the trade to the expiration and the trade's price.
     */
    @Test
    void theSymbolOfABackTradeParses() throws Exception {
        // The expiration day id is passed twice to buildOption, and call.getExpiration later gives
        // the expected end of the range.
        int lastTradingDay = Instrument.expirationDayByYmd(20270115).day_id;
        Instrument call = Instrument.buildOption(".ABC270115C50", 1, "ABC", 100, 100, 50, OptionType.CALL, null, null,
            lastTradingDay, lastTradingDay, null).build();
        // One leg of 10 contracts of 100 gives the component weight 10 × 100 = 1000 that is
        // checked below.
        OrderDataNode backTrade = new OrderDataNode(new OrderData(Spread.SINGLE, OrderType.LIMIT, List.of(new OrderLeg(call, 10))));
        backTrade.setPrice(1.05);
        // The trade time is the end of a day before expiration, and the same value serves as both
        // open and close time.
        long tradeTime = Instrument.expirationDayByYmd(20261201).day_end;
        backTrade.setTime(tradeTime);
        backTrade.setCloseTime(tradeTime);

        // createSymbol is private and static, so it is looked up by name and parameter types and
        // invoked with a null target; renaming it or changing its parameters breaks this lookup.
        Method createSymbol = PlGraph.class.getDeclaredMethod("createSymbol", List.class, ContextDescriptor.class);
        createSymbol.setAccessible(true);
        String symbol = (String) createSymbol.invoke(null, List.of(backTrade), new ContextDescriptor());

        assertFalse(ErrorSymbolLogic.isInvalidSecondarySymbol(symbol));
        // getBaseComposite gives the position part of the parsed symbol, which must hold exactly
        // one component.
        CompositeSymbol position = CompositeCandleSymbol.parseComposite(symbol).getBaseComposite();
        assertEquals(1, position.getComponentCount());
        assertEquals(1000, position.getWeight(0), 1e-9);
        // The component symbol carries a time range; SubscriptionTimeRange.getSymbol gives back
        // the bare option symbol.
        assertEquals(".ABC270115C50", SubscriptionTimeRange.getSymbol(position.getSymbol(0)));
        SubscriptionTimeRange range = SubscriptionTimeRange.decode(position.getSymbol(0));
        // Times are compared in whole seconds, so the encoded range only needs second precision.
        assertEquals(tradeTime / 1000, range.getFromTime() / 1000);
        assertEquals(call.getExpiration() / 1000, range.getTillTime() / 1000);
        assertEquals(1.05, range.getPrice(), 1e-9);
    }
}
