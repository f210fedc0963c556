package com.fenvetro.tos.standin;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.dxfeed.event.candle.CandleType;
import com.fenvetro.tos.alerts.RatingChange;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertLeg;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.NotificationFrequency;
import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.forex.financing.FXFinancingCalculator;
import com.fenvetro.tos.invoker.beans.CustomCalendarManagementDescriptor;
import com.fenvetro.tos.messages.AlertMessage;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.reccurence.EventFrequency;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorCentral;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertTopCenterPanel;
import com.fenvetro.tos.ui.user.calendar.BuiltInCalendarCategories;
import com.fenvetro.tos.ui.user.calendar.alert.AlertDialogUtil;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.ccalendar.CustomCalendarAgent;
import com.fenvetro.tos.ui.user.centrals.ccalendar.CustomCalendarCentral;
import com.fenvetro.tos.ui.user.centrals.ccalendar.CustomCalendarListener;
import com.fenvetro.tos.ui.user.centrals.ccalendar.StubCustomCalendarIconProvider;
import com.fenvetro.tos.ui.user.centrals.corpaction.CorpActionHistoricalAgent;
import com.fenvetro.tos.ui.user.centrals.corpaction.CorpActionHistoricalCentral;
import com.fenvetro.tos.ui.user.centrals.corpaction.CorpActionHistoricalListener;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesAgent;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesCentral;
import com.fenvetro.tos.ui.user.centrals.econoday.EconodayAgent;
import com.fenvetro.tos.ui.user.centrals.econoday.EconodayCentral;
import com.fenvetro.tos.ui.user.centrals.forex.financing.FinancingDataAgent;
import com.fenvetro.tos.ui.user.centrals.forex.financing.FinancingDataCentral;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsEntityCentral;
import com.fenvetro.tos.ui.user.centrals.heatmap.HeatMapAgent;
import com.fenvetro.tos.ui.user.centrals.heatmap.HeatMapCentral;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.EarningsDataProvider;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.FundamentalsDataProvider;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.PhaseScoresDataKey;
import com.fenvetro.tos.ui.user.centrals.phasescores.data.PhaseScoresDataProvider;
import com.fenvetro.tos.ui.user.centrals.util.GlobalParametersHolder;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListCentralImpl;
import com.fenvetro.tos.ui.user.emulation.config.StaticConfigurationProvider;
import com.fenvetro.tos.ui.user.emulation.init.EmulationInitializationManager;
import com.fenvetro.tos.ui.user.fullquote.CorpActionsCentral;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.watchlist.SymbolsImportReader;
import com.fenvetro.tos.util.HeatMapMessage;
import com.fenvetro.util.Timing;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.StringReader;
import java.net.ServerSocket;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JFrame;

import java.util.concurrent.CopyOnWriteArrayList;


import java.util.stream.Collectors;



import static com.fenvetro.tos.standin.ClientAccountsTest.await;
import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The MarketWatch tab's centrals and agents of the client, on a context logged in to a stand-in
 * started here as the quote-subscription emulation logs in.
 */
class ClientMarketWatchTest {
    private static final long WAIT_MILLIS = 20_000;

    private static TradingServerStandIn server;
    private static ContextDescriptor cd;
    private static final List<AlertMessage> notified = new CopyOnWriteArrayList<>();
    private static final List<String> texts = new CopyOnWriteArrayList<>();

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
            // as the desktop's root context, which the watch list central reads the live context of
            if (SystemContext.LIVE.get(cd) == null)
                SystemContext.initAll(cd);
            new WatchListCentralImpl(cd);
            new CustomQuotesCentral(cd, null);
            if (ScriptCalculatorCentral.KEY.getValue(cd) == null)
                new ScriptCalculatorCentral(cd);
            new AlertCentral(cd);
            new HeatMapCentral(cd);
            new FinancingDataCentral(cd);
            new CorpActionHistoricalCentral(cd);
            new EconodayCentral(cd);
            new CustomCalendarCentral(cd, new StubCustomCalendarIconProvider());
            new MessageAgent(cd).setListener(m -> {
                if (m instanceof AlertMessage && ((AlertMessage) m).isNotificationNeeded())
                    notified.add((AlertMessage) m);
                if (m instanceof TextMessage)
                    texts.add(((TextMessage) m).getText());
            });
            return cd;
        });
        // the messages reach only a client subscribed to its topic: until then the probe is lost
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!texts.contains("Probe") && System.currentTimeMillis() < end) {
            server.getMessages().send(server.getData().findUser("trader"), "Probe");
            Thread.sleep(200);
        }
        assertTrue(texts.contains("Probe"), "The client does not get its messages");
    }

    @AfterAll
    static void close() {
        server.close();
    }

    /** A list is saved, renamed, imported back as another, that one deleted; a new central finds the first. */
    @Test
    void watchListIsSavedRenamedImportedAndDeletedAndThereForANewCentral() throws Exception {
        onEdt(() -> WatchListAgent.createWatchList(cd, "Trio", List.of("ABC", "XYZ", "MSFT")));
        await(() -> id("Trio") > 0);
        int trio = onEdt(() -> id("Trio"));
        onEdt(() -> {
            WatchListAgent.updateWatchList(cd, trio, "Trio Renamed", List.of("ABC", "XYZ", "MSFT"));
            return null;
        });
        // a file the quote table exported, read by the import as the client reads it
        List<String> imported = new ArrayList<>(SymbolsImportReader.readSymbols(new StringReader(
            "Trio Renamed\nSymbol,Description,Last\nABC,ABC Industries Inc,50.05\nXYZ,XYZ Tech,120.1\nMSFT,MSFT,410\n")));
        onEdt(() -> WatchListAgent.createWatchList(cd, "Trio Copy", imported));
        await(() -> id("Trio Copy") > 0 && WatchListAgent.getWatchListResult(cd, id("Trio Copy"), true)
            .getSymbols().equals(List.of("ABC", "XYZ", "MSFT")));
        onEdt(() -> {
            WatchListAgent.deleteWatchList(cd, id("Trio Copy"));
            return null;
        });

        ContextDescriptor next = onEdt(() -> {
            ContextDescriptor login = new ContextDescriptor(cd);
            new WatchListCentralImpl(login);
            return login;
        });
        await(() -> names(next).equals(Set.of("Trio Renamed")));
        // the watch list menus' lists
        assertEquals(List.of("Trio Renamed"), onEdt(() -> WatchListAgent.getAllWatchLists(next, false).getPersonalLists())
            .stream().map(WatchList::getName).collect(Collectors.toList()));
    }

    /** A screen shows again the list its configuration names, not the list of its default name. */
    @Test
    void configuredWatchListIsTheDefaultOne() throws Exception {
        onEdt(() -> WatchListAgent.createWatchList(cd, "Favorite", List.of("ABC")));
        await(() -> id("Favorite") > 0);
        int configured = server.getData().watchLists.get(0).id;
        int chosen = onEdt(() -> new WatchListAgent(cd).getDefaultWatchListId(configured, "Favorite"));
        onEdt(() -> {
            WatchListAgent.deleteWatchList(cd, id("Favorite"));
            return null;
        });
        await(() -> id("Favorite") == 0);
        assertEquals(configured, chosen);
    }

    /**
     * A saved scan query shown as a list has its scan's symbols (those of EPS 1 and
     * more, and a market cap, $M, under 200,000), again when chosen anew.
     */
    @Test
    void savedScanShowsItsSymbolsAgainWhenChosenAnew() throws Exception {
        String formula = "WATCH:;FILTER:EPS:1:;FILTER:MARKET_CAP::200000;SORT:SYMBOL;";
        onEdt(() -> WatchListAgent.createWatchList(cd, "Scan", formula));
        await(() -> id("Scan") > 0);
        int scan = onEdt(() -> id("Scan"));
        List<String> symbols = server.getScanner().scan(formula).getSymbols();
        WatchListAgent agent = onEdt(() -> new WatchListAgent(cd));
        for (int list : new int[] {scan, server.getData().watchLists.get(0).id, scan}) {
            onEdt(() -> {
                agent.setSubscription(list);
                return null;
            });
            await(() -> agent.getResult(false) != null && !agent.getResult(false).getSymbols().isEmpty());
        }
        assertEquals(List.of("ABC", "XYZ"), symbols);
        assertEquals(symbols, onEdt(() -> agent.getResult(false).getSymbols()));
        onEdt(() -> {
            agent.setSubscription(0);
            WatchListAgent.deleteWatchList(cd, scan);
            return null;
        });
        await(() -> id("Scan") == 0);
    }

    /**
     * A custom column is saved, a new central loads it, and its value for a symbol is the
     * script's on the symbol's day bar as the market moves.
     */
    @Test
    void customColumnIsSavedLoadedAndItsValueFollowsTheMarket() throws Exception {
        List<Integer> saved = new CopyOnWriteArrayList<>();
        onEdt(() -> {
            CustomQuotesAgent agent = new CustomQuotesAgent(cd);
            agent.setSavingListener((index, success, version) -> {
                if (success)
                    saved.add(version);
            });
            agent.save(2, "Body", "close - open", CandlePeriod.valueOf(1, CandleType.DAY), CandlePrice.LAST,
                CandleSession.ANY, -1);
            return null;
        });
        await(() -> !saved.isEmpty());
        CustomQuotesAgent loaded = onEdt(() -> {
            ContextDescriptor login = new ContextDescriptor(cd);
            new CustomQuotesCentral(login, null);
            return new CustomQuotesAgent(login);
        });
        await(() -> loaded.get(2) != null);
        assertEquals("close - open", onEdt(() -> loaded.get(2).getCode()));

        String request = ThinkScriptRequest.getCustomColumnSubscription("ABC", server.getData().findUser("trader").id, 2,
            saved.get(0));
        ScriptCalculatorAgent column = onEdt(() -> {
            ScriptCalculatorAgent agent = new ScriptCalculatorAgent(cd);
            agent.setSubscription(Set.of(request));
            return agent;
        });
        // the value comes to the body of the symbol's day bar each time the market moves it
        Set<Double> values = new HashSet<>();
        for (long now = System.currentTimeMillis(); values.size() < 3; now += 1000) {
            await(() -> Math.abs(column.getValue(request) - bodyOfTheDay("ABC")) < 1e-9);
            double body = onEdt(() -> column.getValue(request));
            values.add(body);
            // the market moves until the day's body differs
            for (; Math.abs(bodyOfTheDay("ABC") - body) < 1e-9; now += 1000)
                server.getMarket().step(now);
        }
    }

    private static double bodyOfTheDay(String symbol) {
        List<Market.Bar> bars = server.getMarket().getBars(symbol, ThinkorswimDataRecord.PERIOD_DAY,
            System.currentTimeMillis() - 5 * ThinkorswimDataRecord.PERIOD_DAY);
        Market.Bar day = bars.get(bars.size() - 1);
        return day.close - day.open;
    }

    /**
     * A price alert just above the market triggers when the price crosses it, with its
     * notification; a pending alert is cancelled.
     */
    @Test
    void priceAlertTriggersWhenThePriceCrossesItAndAPendingOneIsCancelled() throws Exception {
        Market market = server.getMarket();
        double threshold = market.getQuote("ABC").round(market.getPrice("ABC") + market.getQuote("ABC").tick);
        AlertData above = priceAlert(threshold);
        AlertData far = priceAlert(threshold * 2);
        AlertAgent agent = onEdt(() -> {
            AlertCentral.lookup(cd).createAlerts(List.of(above, far), null);
            return new AlertAgent(cd);
        });
        await(() -> status(agent, threshold) != null && status(agent, threshold * 2) == AlertStatus.ACTIVE);
        for (long now = System.currentTimeMillis(); market.getPrice("ABC") < threshold; now += 1000)
            market.step(now);

        await(() -> status(agent, threshold) == AlertStatus.TRIGGERED);
        await(() -> notified.stream().anyMatch(m -> m.getAlert().getPrice() == threshold));
        onEdt(() -> {
            agent.cancelAlert(agent.getAlerts().stream().filter(a -> a.getPrice() == threshold * 2).findFirst().orElseThrow());
            return null;
        });
        await(() -> status(agent, threshold * 2) == AlertStatus.CANCELED);
    }

    /**
     * An alert on a study (the script calculator's value of its script) shows the study's
     * value and triggers when the value meets its condition, with its notification.
     */
    @Test
    void studyAlertTriggersWhenTheStudyMeetsItsCondition() throws Exception {
        Market market = server.getMarket();
        double threshold = market.getQuote("XYZ").round(market.getPrice("XYZ") + market.getQuote("XYZ").tick);
        AlertData study = new AlertData();
        study.setLegs(List.of(new AlertLeg(market.getInstrument("XYZ"), 1)));
        study.setQuantity(1);
        study.setField(AlertField.THINKSCRIPT);
        // as the study alert dialog writes it
        study.setExpressionAndAP(ThinkScriptRequest.create("close", ChartAggregationPeriod.DAY).toStringWithoutSymbol());
        study.setOperator(ConditionOperator.GREATER_OR_EQUAL);
        study.setPrice(threshold);
        AlertAgent agent = onEdt(() -> {
            AlertCentral.lookup(cd).createAlert(study, null);
            return new AlertAgent(cd);
        });
        // active, or triggered already if the market's own steps took the price up meanwhile
        await(() -> status(agent, threshold) == AlertStatus.ACTIVE || status(agent, threshold) == AlertStatus.TRIGGERED);
        // the alert book's current value of the study
        long id = onEdt(() -> agent.getAlerts().stream().filter(a -> a.getPrice() == threshold && a.getAlertId() > 0)
            .findFirst().orElseThrow().getAlertId());
        String current = ThinkScriptRequest.getScriptCalculatorSubscription("XYZ", id);
        ScriptCalculatorAgent book = onEdt(() -> {
            ScriptCalculatorAgent values = new ScriptCalculatorAgent(cd);
            values.setSubscription(Set.of(current));
            return values;
        });
        await(() -> book.getValue(current) > 0);
        for (long now = System.currentTimeMillis(); market.getPrice("XYZ") < threshold; now += 1000)
            market.step(now);
        await(() -> status(agent, threshold) == AlertStatus.TRIGGERED);
        await(() -> notified.stream().anyMatch(m -> m.getAlert().getPrice() == threshold));
    }

    /** An alarm tells its text at its time; one that replaces it cancels it, and only the new one tells. */
    @Test
    void alarmTellsItsTextAtItsTime() throws Exception {
        AlertData alarm = new AlertData();
        alarm.setField(AlertField.TIME);
        alarm.setScheduledTime(System.currentTimeMillis() + ThinkorswimDataRecord.PERIOD_HOUR);
        alarm.setNotificationText("Desk call");
        onEdt(() -> {
            AlertCentral.lookup(cd).createAlert(alarm, null);
            return null;
        });
        await(() -> alarm("Desk call") != null);
        AlertData moved = AlertDialogUtil.createReplacingAlert(alarm("Desk call"));
        moved.setNotificationText("Desk call moved");
        onEdt(() -> {
            AlertCentral.lookup(cd).createAlert(moved, null);
            return null;
        });
        await(() -> alarm("Desk call moved") != null && alarm("Desk call").getStatus() == AlertStatus.CANCELED);
        server.getAlerts().tick(alarm.getScheduledTime());
        await(() -> notified.stream().anyMatch(m -> "Desk call moved".equals(m.getText())));
        assertTrue(notified.stream().noneMatch(m -> "Desk call".equals(m.getText())));
    }

    /** The event alert dialog's top row lays out the panel of a newly chosen category by itself. */
    @Test
    void eventAlertCategoryChangeLaysOutTheNewPanel() throws Exception {
        ContextDescriptor dialog = onEdt(() -> {
            ContextDescriptor d = new ContextDescriptor(cd);
            d.bind(SymbolProperty.KEY);
            return d;
        });
        EventAlertModel model = onEdt(() -> new EventAlertModel(dialog, new AlertOptionsModel()));
        EventAlertTopCenterPanel panel = onEdt(() -> new EventAlertTopCenterPanel(dialog, model));
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.add(panel);
            f.pack();
            f.setVisible(true);
            return f;
        });
        try {
            onEdt(() -> {
                model.setCalendarCategory(BuiltInCalendarCategories.ECONODAY);
                return null;
            });
            // the relayout a change queues runs before this next turn of the event queue
            assertTrue(onEdt(panel::isValid));
        } finally {
            onEdt(() -> {
                frame.dispose();
                return null;
            });
        }
    }

    private static AlertData alarm(String text) {
        return server.getAlerts().interesting(server.getData().findUser("trader").id, 0).stream()
            .filter(a -> text.equals(a.getNotificationText())).findFirst().orElse(null);
    }

    /** A digest scan alert tells at the time of its rule the symbols that joined its scan's results since. */
    @Test
    void digestScanAlertTellsTheSymbolsThatJoinedAtItsTime() throws Exception {
        onEdt(() -> WatchListAgent.createWatchList(cd, "Digest In", List.of("ABC")));
        await(() -> id("Digest In") > 0);
        int in = onEdt(() -> id("Digest In"));
        long time = System.currentTimeMillis() + 12 * ThinkorswimDataRecord.PERIOD_HOUR;
        AlertData digest = new AlertData();
        digest.setWatchListEventType(WatchListEventType.SYMBOL_ADDED);
        digest.setField(AlertField.DIGEST_WATCHLIST);
        digest.setNotificationFrequency(NotificationFrequency.DIGEST_NOTIFICATION);
        digest.setRecurrenceRule(RecurrenceRule.createBuilder(EventFrequency.DAY).createRule());
        digest.setTimeZone(TimeZone.getTimeZone("GMT"));
        digest.setOffset(time % ThinkorswimDataRecord.PERIOD_DAY);
        WatchList scan = new WatchList(0, server.getData().findUser("trader").id, 0L, 0, "Joiners", "WATCH:@" + in + ";SORT:SYMBOL;");
        onEdt(() -> {
            AlertCentral.lookup(cd).createAlerts(List.of(digest), null, scan);
            return null;
        });
        await(() -> id("Joiners") > 0 && server.getAlerts().interesting(server.getData().findUser("trader").id, 0).stream()
            .anyMatch(a -> a.getWatchListId() == id("Joiners")));
        server.getAlerts().scanLists(System.currentTimeMillis());
        onEdt(() -> {
            WatchListAgent.updateWatchList(cd, in, "Digest In", List.of("ABC", "XYZ"));
            return null;
        });
        int joiners = onEdt(() -> id("Joiners"));
        try {
            for (long end = System.currentTimeMillis() + WAIT_MILLIS; System.currentTimeMillis() < end
                && !server.getScanner().list(joiners).getSymbols().contains("XYZ"); )
                Thread.sleep(100);
            server.getAlerts().scanLists(System.currentTimeMillis());
            assertTrue(notified.stream().noneMatch(m -> m.getAlert().isDigestWatchListAlert()));
            server.getAlerts().scanLists(time + ThinkorswimDataRecord.PERIOD_MIN);
            await(() -> notified.stream().anyMatch(m -> m.getAlert().isDigestWatchListAlert() && m.getText().endsWith("(XYZ is added)")));
        } finally {
            onEdt(() -> {
                WatchListAgent.deleteWatchList(cd, joiners);
                WatchListAgent.deleteWatchList(cd, in);
                return null;
            });
        }
        await(() -> id("Joiners") == 0 && id("Digest In") == 0);
    }

    /**
     * The rating-change alert has providers for the server's platform, and an alert on a
     * scan's changes is created with its new scan, as the scan alert dialog sends them.
     */
    @Test
    void ratingAlertHasProvidersAndScanAlertCreatesItsScan() throws Exception {
        onEdt(() -> {
            GlobalParametersHolder.getInstance().load(cd);
            return null;
        });
        await(() -> GlobalParametersProperty.KEY.getValue(cd) != null);
        assertFalse(RatingChange.Provider.values(GlobalParametersProperty.getGlobalParameters(cd).getPlatformDc()).isEmpty());

        AlertData alert = new AlertData();
        alert.setWatchListEventType(WatchListEventType.SYMBOL_ADDED);
        alert.setField(AlertField.DYNAMIC_WATCHLIST);
        alert.setNotificationFrequency(NotificationFrequency.NOTIFY_ON_EACH_EVENT);
        WatchList scan = new WatchList(0, server.getData().findUser("trader").id, 0L, 0, "Movers", "WATCH:;SORT:SYMBOL;");
        AlertAgent agent = onEdt(() -> {
            AlertCentral.lookup(cd).createAlerts(List.of(alert), null, scan);
            return new AlertAgent(cd);
        });
        await(() -> id("Movers") > 0 && agent.getAlerts().stream()
            .anyMatch(a -> a.getAlertId() > 0 && a.getWatchListId() == id("Movers")));
        onEdt(() -> {
            WatchListAgent.deleteWatchList(cd, id("Movers"));
            return null;
        });
        await(() -> id("Movers") == 0);
    }

    /** The index's heat map holds its symbols by industry with their change. */
    @Test
    void indexHeatMapHoldsItsSymbolsByIndustry() throws Exception {
        HeatMapAgent agent = onEdt(() -> {
            HeatMapAgent heatMap = new HeatMapAgent(cd);
            heatMap.setSubscription(Set.of(103));
            return heatMap;
        });
        await(() -> HeatMapAgent.getRecords(cd, 103).size() == 3);
        List<HeatMapMessage> tiles = onEdt(() -> HeatMapAgent.getRecords(cd, 103));
        assertEquals(List.of(1038, 1196, 1199), tiles.stream().map(HeatMapMessage::getParentId).collect(Collectors.toList()));
        assertTrue(tiles.stream().allMatch(HeatMapMessage::isPriceChangeSet), String.valueOf(agent));
    }

    /** The pair's financing of a past day from the central's rates, prices and default profile. */
    @Test
    void financingRatesOfThePairForADay() throws Exception {
        int day = Timing.CST.today().day_id - 1;
        FinancingDataAgent agent = onEdt(() -> new FinancingDataAgent(cd));
        await(() -> agent.checkOrRequestDataForDay(day) && agent.getDefaultProfile(ClearingFirm.PENSON) != null);
        FXFinancingCalculator calculator = onEdt(() -> new FXFinancingCalculator(agent.getOvernightRateDay(day),
            agent.getDefaultProfile(ClearingFirm.PENSON), agent.getConversionRateForDay(day), agent.getPriceForDay(day),
            Currency.FX_USD));
        Instrument pair = server.getMarket().getInstrument("EUR/USD");
        assertTrue(calculator.calculate(new Balance.Builder().setInstrument(pair).setBalance(10_000).build())
            .getFinancingValue() < 0);
        assertTrue(calculator.calculate(new Balance.Builder().setInstrument(pair).setBalance(-10_000).build())
            .getFinancingValue() > 0);
    }

    /** The month's corporate actions and economic events, and a custom event added while the client runs. */
    @Test
    void calendarHoldsTheMonthsEventsAndAnAddedCustomEvent() throws Exception {
        List<CorporateAction> actions = new CopyOnWriteArrayList<>();
        List<CustomCalendarEvent> custom = new CopyOnWriteArrayList<>();
        int today = Timing.CST.today().day_id;
        onEdt(() -> {
            new CorpActionHistoricalAgent(cd, new CorpActionHistoricalListener() {
                @Override
                public void updateEvents(List<CorporateAction> events) {
                    actions.addAll(events);
                }

                @Override
                public void removeEvents(List<CorporateAction> events) {
                }
            }).subscribeForAllSymbols(today - 20);
            new EconodayAgent(cd).setSubscription(1);
            new CustomCalendarAgent(cd, new CustomCalendarListener() {
                @Override
                public void updateActiveEvents(Collection<CustomCalendarEvent> events) {
                    custom.addAll(events);
                }
            });
            return null;
        });
        await(() -> actions.stream().map(CorporateAction::getSymbol).collect(Collectors.toSet()).equals(Set.of("ABC", "XYZ", "MSFT"))
            && EconodayCentral.lookup(cd).getEvents().stream().map(EconodayEvent.Essence::getName).anyMatch("Housing Starts"::equals)
            && custom.stream().anyMatch(e -> e.getName().equals("Quarterly webinar")));

        CustomCalendarEvent lunch = CustomCalendarEvent.createBuilder().setCalendarId(1).setName("Desk lunch")
            .setStartDayId(today + 4).setEndDayId(today + 4).createEvent();
        onEdt(() -> Request.send(cd, CustomCalendarManagementDescriptor.ADD_EVENTS, List.of(lunch)));
        await(() -> custom.stream().anyMatch(e -> e.getName().equals("Desk lunch")));
    }

    /** Phase Scores' next earnings date of ABC (of its next corporate actions), P/E and EPS (TTM). */
    @Test
    void phaseScoresShowTheNextEarningsDateAndTheFundamentals() throws Exception {
        List<PhaseScoresDataProvider> providers = onEdt(() -> {
            new CorpActionsCentral(cd);
            new FundamentalsEntityCentral(cd);
            PhaseScoresDataProvider earnings = new EarningsDataProvider(cd);
            earnings.setSubscription(Map.of(PhaseScoresDatapoint.EST_EARNINGS_DATE, Set.of("ABC")));
            PhaseScoresDataProvider fundamentals = new FundamentalsDataProvider(cd);
            fundamentals.setSubscription(Map.of(PhaseScoresDatapoint.PE_RATIO, Set.of("ABC"),
                PhaseScoresDatapoint.EPS_TTM, Set.of("ABC")));
            return List.of(earnings, fundamentals);
        });
        int inTwoDays = Timing.CST.today().day_id + 2;
        await(() -> Timing.CST.getByTime(((Instant) value(providers.get(0), PhaseScoresDatapoint.EST_EARNINGS_DATE))
            .toEpochMilli()).day_id == inTwoDays && value(providers.get(1), PhaseScoresDatapoint.EPS_TTM) instanceof Double
            && value(providers.get(1), PhaseScoresDatapoint.PE_RATIO) instanceof Double pe && !pe.isNaN());

        assertEquals(18.2, (Double) onEdt(() -> value(providers.get(1), PhaseScoresDatapoint.PE_RATIO)), 1e-9);
        assertEquals(2.61, (Double) onEdt(() -> value(providers.get(1), PhaseScoresDatapoint.EPS_TTM)), 1e-9);
    }

    private static AlertData priceAlert(double threshold) {
        AlertData alert = new AlertData();
        alert.setLegs(List.of(new AlertLeg(server.getMarket().getInstrument("ABC"), 1)));
        alert.setQuantity(1);
        alert.setField(AlertField.LAST);
        alert.setOperator(ConditionOperator.GREATER_OR_EQUAL);
        alert.setPrice(threshold);
        return alert;
    }

    private static AlertStatus status(AlertAgent agent, double threshold) {
        return agent.getAlerts().stream().filter(a -> a.getPrice() == threshold && a.getAlertId() > 0)
            .map(AlertData::getStatus).findFirst().orElse(null);
    }

    private static Object value(PhaseScoresDataProvider provider, PhaseScoresDatapoint datapoint) {
        return provider.getValue(new PhaseScoresDataKey("ABC", datapoint)).getValue();
    }

    private static int id(String name) {
        WatchList list = WatchListAgent.getPersonalWatchList(cd, name);
        return list == null ? 0 : list.getWatchListId();
    }

    private static Set<String> names(ContextDescriptor login) {
        return WatchListAgent.getPersonalWatchLists(login, true, true).values().stream().map(WatchList::getName)
            .collect(Collectors.toSet());
    }

}
