package com.fenvetro.tos.standin;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.qdext.scanner.formula.Expression;
import com.fenvetro.tos.qdext.scanner.formula.FilterProcessor;
import com.fenvetro.tos.qdext.scanner.formula.LimitProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.qdext.scanner.formula.ShowProcessor;
import com.fenvetro.tos.qdext.scanner.formula.SortProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ThinkScriptFilterProcessor;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.TosSpecialList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScannerTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
    private final Market market = server.getMarket();

    @AfterEach
    void close() {
        server.close();
    }

    /** Stock Hacker: the stocks under the price whose close is above its average. */
    @Test
    void stocksMeetBothThePriceAndTheStudyFilter() throws InterruptedException {
        server.getScriptCalculator().start();
        String formula = "WATCH:;" + filter("LAST", "", "200") + new ThinkScriptFilterProcessor(
            ThinkScriptRequest.toString("close > Average(close, 10)", ChartAggregationPeriod.DAY)) + "SORT:SYMBOL;";
        List<String> expected = new ArrayList<>();
        for (String symbol : List.of("ABC", "MSFT", "SPY", "XYZ"))
            if (market.getPrice(symbol) <= 200 && ScriptCalculatorHostTest.aboveItsAverage(market, symbol))
                expected.add(symbol);

        assertEquals(expected, server.getScanner().scan(formula).getSymbols());
        WatchListResult none = server.getScanner().scan("WATCH:;" + filter("LAST", "", "1"));
        assertTrue(none.getSymbols().isEmpty());
        assertNull(none.getError());
    }

    /** Stock Hacker: a list of the client's own scans its instruments; "Intersect with" narrows "Scan in". */
    @Test
    void builtInListsGiveTheirInstrumentsAndLaterSectionsNarrow() throws InterruptedException {
        assertEquals(List.of("/ESH27:XCME", "/NQH27:XCME"), scanIn(TosSpecialList.ALL_FUTURES));
        assertEquals(List.of("SPX"), scanIn(TosSpecialList.ALL_INDICES));
        assertEquals(List.of("XYZ", "MSFT"), scanIn(TosSpecialList.ALL_NASDAQ_STOCKS));
        assertEquals(List.of("XYZ"), server.getScanner().scan("WATCH:@103;WATCH:XYZ,SPY;").getSymbols());
    }

    /** Stock Hacker: "Sorted by: Symbol" orders the rows by symbol, either way, before "Show". */
    @Test
    void sortedBySymbolBothWaysBeforeTheLimit() throws InterruptedException {
        assertEquals(List.of("ABC", "MSFT", "SPY", "XYZ"),
            server.getScanner().scan("WATCH:;" + new SortProcessor(ScannerField.QUOTE.SYMBOL.getField(), true)).getSymbols());
        assertEquals(List.of("XYZ", "SPY"), server.getScanner().scan("WATCH:;" +
            new SortProcessor(ScannerField.QUOTE.SYMBOL.getField(), false) + new LimitProcessor(2)).getSymbols());
    }

    private List<String> scanIn(TosSpecialList list) throws InterruptedException {
        return server.getScanner().scan("WATCH:@" + list.getWatchListId() + ";" + filter("VOLUME", "", "")).getSymbols();
    }

    /** Option Hacker: the options whose delta is over a half are the calls in the money. */
    @Test
    void optionsOfAGreekAreListed() throws InterruptedException {
        List<String> symbols = server.getScanner().scan("WATCH:ABC;" + filter("DELTA", "0.5", "") +
            new ShowProcessor(ShowProcessor.FilterMode.OPTIONS)).getSymbols();

        assertFalse(symbols.isEmpty());
        for (String symbol : symbols)
            assertTrue(market.getQuote(symbol).delta >= 0.5 && market.getData(symbol).right.equals("CALL"), symbol);
    }

    /** Spread Hacker: spreads of the data file's options that profit more often than not. */
    @Test
    void spreadsOfTheOptionsAreListed() throws InterruptedException {
        List<String> spreads = server.getScanner().scan("SPREADWATCH:ABC;" + filter("PROFIT_PROB", "0.5", "")).getSymbols();

        assertFalse(spreads.isEmpty());
        for (String spread : spreads) {
            CompositeSymbol legs = CompositeSymbol.parseSymbol(spread);
            assertEquals(2, legs.getComponentCount());
            assertEquals(0, legs.getWeight(0) + legs.getWeight(1), 1e-9);
            assertEquals("ABC", market.getData(legs.getSymbol(1)).underlying);
        }
    }

    private static String filter(String field, String min, String max) {
        return new FilterProcessor(new Expression(field), new Expression(min, true), new Expression(max, false)).toString();
    }
}
