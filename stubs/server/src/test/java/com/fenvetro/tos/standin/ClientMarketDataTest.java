package com.fenvetro.tos.standin;

import com.dxfeed.event.market.Order;
import com.dxfeed.event.market.OrderSource;
import com.dxfeed.model.market.OrderBookModel;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionsTSData;
import com.fenvetro.tos.data.OptionsTSData.TradingType;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.forex.fxmap.ForexCurrencyMapEntity;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.homescreentab.EventSummary;
import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSAgent;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSCentral;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorCentral;
import com.fenvetro.tos.ui.user.centrals.ConversionRateCentral;
import com.fenvetro.tos.ui.user.centrals.OrderBookAgent;
import com.fenvetro.tos.ui.user.centrals.OrderBookCentral;
import com.fenvetro.tos.ui.user.centrals.TimeSalesAgent;
import com.fenvetro.tos.ui.user.centrals.TimeSalesCentral;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsAgent;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsCentral;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsListener;
import com.fenvetro.tos.ui.user.centrals.instruments.AmSettledInstrumentRoots;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentCentralLiveImpl;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.news.NewsHistoryAgent;
import com.fenvetro.tos.ui.user.centrals.news.NewsHistoryCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.centrals.spredict.SymbolPredictionsAgent;
import com.fenvetro.tos.ui.user.centrals.spredict.SymbolPredictionsCentral;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.emulation.QuoteSubscriptionEmulation;
import com.fenvetro.tos.ui.user.emulation.config.StaticConfigurationProvider;
import com.fenvetro.tos.ui.user.emulation.init.EmulationInitializationManager;
import com.fenvetro.tos.ui.user.gadgets.fxmap.ForexCurrencyMapAgent;
import com.fenvetro.tos.ui.user.gadgets.fxmap.ForexCurrencyMapCentral;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.qsheet.optionsstatistics.OptionsStatisticsScriptData;
import com.fenvetro.tos.ui.user.tface.NewsEntity;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.util.Suspension;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;




import static com.fenvetro.tos.enums.OrderManagementSystem.TOS;
import static com.fenvetro.tos.standin.ClientAccountsTest.await;
import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The client's own centrals and agents, on a context logged in to a stand-in started here as the
 * quote-subscription emulation logs in, show the market of the data file.
 */
class ClientMarketDataTest {

    private static TradingServerStandIn server;
    private static ContextDescriptor cd;

    @BeforeAll
    static void logIn() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new TradingServerStandIn(StandInData.load());
        server.start(":" + port);
        System.setProperty("emulation.server_url", "localhost:" + port);
        System.setProperty("emulation.login", "trader");
        System.setProperty("emulation.password", "trader1");
        // The centrals are built in the login's own event, as the desktop builds them, so they
        // listen before the replies to the login reach the context.
        cd = onEdt(() -> {
            ContextDescriptor cd = new EmulationInitializationManager().init(new StaticConfigurationProvider());
            AmSettledInstrumentRoots.init(cd);
            new InstrumentCentralLiveImpl(cd);
            new FullQuoteCentral(cd);
            new ConversionRateCentral(cd);
            new SymbolPredictionsCentral(cd);
            new NewsHistoryCentral(cd);
            new TimeSalesCentral(cd);
            new OrderBookCentral(cd);
            new ForexCurrencyMapCentral(cd);
            new HomeScreenWidgetsCentral(cd);
            new OptionsTSCentral(cd);
            if (ScriptCalculatorCentral.KEY.getValue(cd) == null)
                new ScriptCalculatorCentral(cd);
            return cd;
        });
    }

    @AfterAll
    static void close() {
        server.close();
    }

    /** The option chain of a symbol by series, with its series' volatility; an unknown symbol is told. */
    @Test
    void optionChainFillsBySeriesAndAnUnknownSymbolIsTold() throws Exception {
        List<InstrumentEvent> events = new CopyOnWriteArrayList<>();
        InstrumentAgent instruments = onEdt(() -> new InstrumentAgent(cd));
        FullQuoteAgent quotes = onEdt(() -> new FullQuoteAgent(cd));
        onEdt(() -> {
            instruments.setListener(events::add);
            instruments.setSubscription(Set.of(InstrumentAgent.getClassSymbol("XYZ"), "NOSUCH"));
            quotes.setSubscription(List.of("XYZ"));
            return null;
        });
        await(() -> instruments.getInstrumentClass("XYZ") != null && !instruments.getInstrumentClass("XYZ").getOptions().isEmpty() &&
            quotes.getFullQuote("XYZ").getVolatilityContainer() != null);

        InstrumentClass chain = onEdt(() -> instruments.getInstrumentClass("XYZ"));
        assertEquals(6, chain.getOptions().size());
        OptionSeries series = chain.getOptionSerieses().get(0);
        VolatilityContainer volatility = onEdt(() -> quotes.getFullQuote("XYZ").getVolatilityContainer());
        OptionSeriesVolatility osv = volatility.get(series.getExpirationDayId(), series.getDV(), series.getSPC(),
            series.getAdditionalInfo());
        assertEquals(0.45, osv.getImpliedVolatility(), 1e-9);
        await(() -> events.stream().anyMatch(e -> e.getType() == InstrumentEventType.UNKNOWN_SYMBOL_ERROR &&
            e.getSymbols().contains("NOSUCH")));
    }

    /** The home screen's world clock has the data file's exchanges, its countdown the data file's events. */
    @Test
    void homeScreenHasTheExchangesAndEventsOfTheDataFile() throws Exception {
        HomeScreenWidgetsAgent agent = onEdt(() -> new HomeScreenWidgetsAgent(cd));
        onEdt(() -> {
            agent.setListener(new HomeScreenWidgetsListener() { });
            agent.getAllExchanges();
            agent.getEvents();
            return null;
        });
        await(() -> agent.getAllExchanges() != null && agent.getEvents() != null);
        ExchangeSummary hongKong = onEdt(() -> agent.getAllExchanges().stream()
            .filter(e -> e.getName().equals("HKEX")).findFirst().orElseThrow());
        assertEquals("Asia/Hong_Kong", hongKong.getTimeZone());
        assertEquals("09:30 AM - 12:00 PM, 01:00 PM - 04:00 PM", hongKong.getTradingHours());
        assertEquals(List.of("FOMC rate decision", "Monthly options expiration", "Market holiday"),
            onEdt(() -> agent.getEvents().stream().map(EventSummary::getName).collect(Collectors.toList())));
    }

    /**
     * Weighted by SPY, a position's delta and gamma are scaled by its beta price (beta times
     * mark) over SPY's, the gamma by the square of that.
     */
    @Test
    void betaWeightingScalesDeltaAndGammaByTheBetaPrices() throws Exception {
        ContextDescriptor positions = onEdt(() -> ConfigurationPoint.bindRoot(cd, () -> "POSITIONS"));
        positions.bind(SymbolProperty.KEY);
        BetaWeightingModel model = onEdt(() -> new BetaWeightingModel(positions, "TEST_BETA_MODEL"));
        FullQuoteAgent quotes = onEdt(() -> new FullQuoteAgent(cd));
        onEdt(() -> {
            quotes.setSubscription(List.of("ABC", "SPY"));
            SymbolProperty.KEY.setValue(positions, "SPY");
            return null;
        });
        await(() -> !Double.isNaN(model.calculateRelativeDelta(100, quotes.getFullQuote("ABC").getBetaPrice(TOS))));
        double[] weighted = onEdt(() -> {
            FullQuote abc = quotes.getFullQuote("ABC");
            FullQuote spy = quotes.getFullQuote("SPY");
            double ratio = 1.2 * abc.getMark(TOS) / (1.0 * spy.getMark(TOS));
            return new double[] {100 * ratio, model.calculateRelativeDelta(100, abc.getBetaPrice(TOS)),
                0.02 * ratio * ratio, model.calculateRelativeGamma(0.02, abc.getBetaPrice(TOS))};
        });
        assertEquals(weighted[0], weighted[1], 1e-9);
        assertEquals(weighted[2], weighted[3], 1e-12);
    }

    /**
     * Today's options statistics of a symbol with options (which the panel asks for only of
     * an option-eligible instrument) count the day's trades of its options, by calls and puts, by
     * where they traded against the quote and by delta; its scripts give the 52-week implied
     * volatility (the data file's) and historical volatility (of the bars) and the volatility sizzle.
     */
    @Test
    void optionsStatisticsCountTheDaysOptionTrades() throws Exception {
        InstrumentAgent instruments = onEdt(() -> new InstrumentAgent(cd));
        AtomicReference<OptionsTSData> statistics = new AtomicReference<>();
        OptionsTSAgent agent = onEdt(() -> new OptionsTSAgent(cd, statistics::set));
        onEdt(() -> {
            instruments.setSubscription(Set.of("ABC"));
            agent.setSubscription("ABC");
            return null;
        });
        OptionsStatisticsScriptData scripts = new OptionsStatisticsScriptData();
        onEdt(() -> {
            ScriptCalculatorAgent calculator = new ScriptCalculatorAgent(cd);
            calculator.setListener(scripts::setFieldByDFormula);
            calculator.setSubscription(Arrays.stream(OptionsStatisticsScriptData.FORMULAS).map(f -> "ABC;" + f)
                .collect(Collectors.toSet()));
            return null;
        });
        await(() -> instruments.getInstrument("ABC") != null);
        assertTrue(onEdt(() -> instruments.getInstrument("ABC").isOptionEligible()));
        // each script's value comes on its own: the HV range is awaited whole
        await(() -> scripts.getIV52High() > 0 && scripts.getHV52Low() > 0 &&
            scripts.getHV52High() > scripts.getHV52Low() && scripts.getVolSizIdx() > 0);
        double volatility = server.getMarket().getData("ABC").volatility;
        assertEquals(volatility, onEdt(scripts::getIV52High), 1e-9);
        assertEquals(volatility, onEdt(scripts::getIV52Low), 1e-9);
        assertEquals(1, onEdt(scripts::getVolSizIdx), 1e-9);
        await(() -> statistics.get() != null && statistics.get().getTotalVolume(TradingType.TOTAL) > 0 &&
            statistics.get().getTotalVolume(TradingType.TOTAL) == optionVolumeOfTheDay("ABC"));
        OptionsTSData data = statistics.get();
        int total = data.getTotalVolume(TradingType.TOTAL);
        assertEquals(total, data.getTotalVolume(TradingType.CALL) + data.getTotalVolume(TradingType.PUT));
        assertEquals(total, data.getSoldOnBidOrBelow(TradingType.TOTAL) + data.getBoughtOnAskOrAbove(TradingType.TOTAL) +
            data.getBetweenBidAsk(TradingType.TOTAL));
        assertEquals(total, Arrays.stream(data.getDelta(TradingType.TOTAL)).sum());
    }

    /** The quotes of a watch list's symbols: last, change, bid and ask, which move. */
    @Test
    void watchListQuotesMove() throws Exception {
        List<String> symbols = List.of("ABC", "XYZ", "MSFT");
        FullQuoteAgent quotes = onEdt(() -> new FullQuoteAgent(cd));
        onEdt(() -> {
            quotes.setSubscription(symbols);
            return null;
        });
        await(() -> symbols.stream().map(quotes::getFullQuote).allMatch(q ->
            q.getLast() > 0 && !Double.isNaN(q.getNetChange()) && q.getBid() > 0 && q.getAsk() >= q.getBid()));
        List<Double> first = onEdt(() -> prices(quotes, symbols));
        await(() -> !prices(quotes, symbols).equals(first));
    }

    /** The symbol lookup offers the data file's symbols as one types. */
    @Test
    void symbolLookupPredictsTheSymbolsOfWhatIsTyped() throws Exception {
        AtomicReference<Set<String>> predicted = new AtomicReference<>(Set.of());
        SymbolPredictionsAgent agent = onEdt(() -> new SymbolPredictionsAgent(cd));
        onEdt(() -> {
            agent.setListener((pattern, limit, predictions) -> predicted.set(predictions.keySet()));
            agent.setSubscription("MS", 10);
            return null;
        });
        await(() -> !predicted.get().isEmpty());
        assertEquals(Set.of("MSFT"), predicted.get());
    }

    /** The live news of a symbol. */
    @Test
    void liveNewsShowsTheStoriesOfTheSymbol() throws Exception {
        NewsHistoryAgent agent = onEdt(() -> NewsHistoryAgent.createAgent(cd));
        onEdt(() -> {
            agent.setSubscription(List.of("XYZ"));
            return null;
        });
        await(() -> !agent.getNews().isEmpty());
        List<String> titles = new ArrayList<>();
        for (NewsEntity news : onEdt(agent::getNews))
            titles.add(news.getTitle());
        assertEquals(List.of("XYZ Technologies opens a new data center"), titles);
    }

    /** Time and sales and the full book of a symbol, each exchange's book on its own exchange. */
    @Test
    void timeAndSalesAndTheFullBookFill() throws Exception {
        TimeSalesAgent timeSales = onEdt(() -> new TimeSalesAgent(cd));
        OrderBookAgent book = onEdt(() -> new OrderBookAgent(cd));
        OrderBookModel model = onEdt(() -> {
            timeSales.setSubscription("ABC");
            return book.setSubscription("ABC");
        });
        await(() -> !timeSales.getCurrentData().isEmpty() && model.getBuyOrders().size() >= 10);
        assertTrue(onEdt(timeSales::getCurrentData).get(0).getPrice() > 0);
        List<Order> orders = onEdt(() -> new ArrayList<>(model.getBuyOrders()));
        assertTrue(orders.stream().anyMatch(o -> o.getSource() == OrderSource.NTV && "NSDQ".equals(o.getMarketMaker())));
        assertTrue(orders.stream().filter(o -> o.getSource() == OrderSource.BZX).allMatch(o -> o.getExchangeCode() == 'Z'));
    }

    /** A full book that was suspended fills again once it resumes. */
    @Test
    void suspendedFullBookFillsAgainOnResume() throws Exception {
        ContextDescriptor panel = onEdt(() -> {
            ContextDescriptor c = new ContextDescriptor(cd);
            c.bind(Suspension.SUSPENDED);
            return c;
        });
        OrderBookAgent book = onEdt(() -> new OrderBookAgent(panel));
        OrderBookModel model = onEdt(() -> book.setSubscription("MSFT"));
        await(() -> !model.getBuyOrders().isEmpty());
        onEdt(() -> {
            Suspension.suspendSubscription(panel, Suspension.Reason.COLLAPSED);
            return null;
        });
        await(() -> model.getBuyOrders().isEmpty());
        onEdt(() -> {
            Suspension.resumeSubscription(panel, Suspension.Reason.COLLAPSED);
            return null;
        });
        await(() -> !model.getBuyOrders().isEmpty());
    }

    /** The quick quote and watch list gadgets' rows. */
    @Test
    void gadgetRowsShowTheirSymbolsQuotes() throws Exception {
        SimpleFullQuoteEntityAgent agent = onEdt(() -> new SimpleFullQuoteEntityAgent(cd));
        onEdt(() -> {
            agent.setSymbols(List.of("MSFT"));
            return null;
        });
        await(() -> agent.getEntityList().get(0).getFullQuote().getBid() > 0);
        assertEquals("MSFT", onEdt(() -> agent.getEntityList().get(0).getSymbol()));
    }

    /** The forex pair of the currency map's currencies with its quote. */
    @Test
    void currencyMapShowsTheForexPair() throws Exception {
        ForexCurrencyMapAgent agent = onEdt(() -> new ForexCurrencyMapAgent(cd, () -> { }));
        FullQuoteAgent quotes = onEdt(() -> new FullQuoteAgent(cd));
        onEdt(() -> {
            agent.requestFxMapSymbols();
            return null;
        });
        await(() -> agent.getFxMapSymbols().containsKey(ForexCurrencyMapEntity.USD));
        Map<ForexCurrencyMapEntity, Collection<String>> map = onEdt(agent::getFxMapSymbols);
        assertTrue(map.get(ForexCurrencyMapEntity.EUR).contains("EUR/USD"), map.toString());
        assertTrue(map.get(ForexCurrencyMapEntity.USD).contains("EUR/USD"), map.toString());
        onEdt(() -> {
            quotes.setSubscription(map.get(ForexCurrencyMapEntity.EUR));
            return null;
        });
        await(() -> quotes.getFullQuote("EUR/USD").getBid() > 1);
    }

    /** A yen pair is quoted in yen, which the client turns into dollars at the pair's price. */
    @Test
    void yenPairIsConvertedAtItsPrice() throws Exception {
        FullQuoteAgent quotes = onEdt(() -> new FullQuoteAgent(cd));
        onEdt(() -> {
            quotes.setSubscription(List.of("USD/JPY"));
            return null;
        });
        ConversionRateCentral rates = ConversionRateCentral.lookup(cd);
        await(() -> quotes.getFullQuote("USD/JPY").getBid() > 0
            && rates.getConversionRate(Currency.FX_JPY, Currency.FX_USD).getRate() > 0);
        FullQuote pair = onEdt(() -> quotes.getFullQuote("USD/JPY"));
        assertEquals(Currency.FX_JPY, pair.getInstrument().getCurrency());
        assertEquals(1, onEdt(() -> rates.getCurrencyConverter().convert(Currency.FX_JPY, Currency.FX_USD, pair.getBid())), 0.01);
    }

    /** The quote-subscription emulation run against the stand-in prints its quotes. */
    @Test
    void quoteSubscriptionEmulationPrintsQuotes() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            onEdt(() -> {
                QuoteSubscriptionEmulation emulation = new QuoteSubscriptionEmulation();
                emulation.setConfigurationProvider(new StaticConfigurationProvider());
                emulation.run();
                return null;
            });
            await(() -> printed.toString().matches("(?s).*MSFT: \\d+\\.\\d+ - \\d+\\.\\d+.*"));
        } finally {
            System.setOut(out);
        }
    }

    /** The contracts of the underlying's options that traded today on the stand-in's market. */
    private static int optionVolumeOfTheDay(String underlying) {
        Market market = server.getMarket();
        long dayStart = market.getQuote(underlying).dayStart;
        int volume = 0;
        for (Instrument option : market.getOptions(underlying))
            for (Market.Trade trade : market.getTrades(option.getSymbol(), dayStart))
                volume += (int) trade.size;
        return volume;
    }

    private static List<Double> prices(FullQuoteAgent quotes, List<String> symbols) {
        List<Double> prices = new ArrayList<>();
        for (String symbol : symbols) {
            FullQuote q = quotes.getFullQuote(symbol);
            prices.add(q.getLast());
            prices.add(q.getBid());
        }
        return prices;
    }
}
