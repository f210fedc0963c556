package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowAgent;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginableSymbolsAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginableSymbolsCentral;
import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.forex.htmlreports.ForexReportResponse;
import com.fenvetro.tos.forex.htmlreports.ReportCall;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.data.FxTransactionDetailsReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxYearlySummaryReportData;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;
import com.fenvetro.tos.forex.htmlreports.params.ReportParamDescriptor;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.invoker.beans.ForexReportDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.ui.user.acttrader.FlattenButton;
import com.fenvetro.tos.invoker.beans.NotesManagementDescriptor;
import com.fenvetro.tos.data.UserNotesFilter;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.SimpleUserNoteIdentifier;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.UserNoteCentral;
import com.fenvetro.tos.data.PlaceOrdersRequest;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.actaccnt.AccountCentralLiveUserImpl;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.centrals.ConversionRateCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountCentralLiveImpl;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.LiveAccountCalculatorThread;
import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.AmSettledInstrumentRoots;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentCentralLiveImpl;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderCentral;
import com.fenvetro.tos.ui.user.centrals.orders.OrderCentralLiveImpl;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.emulation.config.StaticConfigurationProvider;
import com.fenvetro.tos.ui.user.emulation.init.EmulationInitializationManager;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pstate.PositionCloseActionItem;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.SymbolUtil;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The client's own account and order centrals, on a context logged in to a stand-in started here
 * as the emulations log in, show and change the accounts of the data file.
 */
public class ClientAccountsTest {
    private static final long WAIT_MILLIS = 20_000;
    private static final int INDIVIDUAL = 1;
    private static final int RETIREMENT = 4;
    /** The account of the user's that the closing test trades in. */
    private static final int TRADE_AND_CLOSE = RETIREMENT;

    private static TradingServerStandIn server;
    private static ContextDescriptor cd;

    @BeforeAll
    static void logIn() throws Exception {
        server = start();
        cd = logIn(server, "trader", "trader1");
    }

    /** A stand-in of the data file on a free port of this machine. */
    public static TradingServerStandIn start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        TradingServerStandIn server = new TradingServerStandIn(StandInData.load());
        server.start(":" + port);
        return server;
    }

    /**
     * A context logged in to the stand-in as the emulations log in, with the account, order and
     * message centrals of the desktop.
     */
    public static ContextDescriptor logIn(TradingServerStandIn server, String login, String password) throws Exception {
        return logIn(server, login, password, cd -> { });
    }

    /**
     * A login with more centrals, built as the desktop builds them: in the same event, before
     * the replies to the login reach the context.
     */
    public static ContextDescriptor logIn(TradingServerStandIn server, String login, String password,
        Consumer<ContextDescriptor> centrals) throws Exception
    {
        System.setProperty("emulation.server_url", "localhost" + server.getAddress());
        System.setProperty("emulation.login", login);
        System.setProperty("emulation.password", password);
        return onEdt(() -> {
            ContextDescriptor cd = new EmulationInitializationManager().init(new StaticConfigurationProvider());
            SystemContext.initAll(cd);
            AmSettledInstrumentRoots.init(cd);
            new InstrumentCentralLiveImpl(cd);
            new FullQuoteCentral(cd);
            new ConversionRateCentral(cd);
            new AccountCentralLiveUserImpl(cd, LiveAccountCalculatorThread.start(cd));
            new OrderCentralLiveImpl(cd);
            new MessageCenter(cd);
            // The message center shows messages once its (empty) stored configuration is loaded.
            MessageCenter.loadConfiguration(cd, new LayoutPreferences());
            centrals.accept(cd);
            return cd;
        });
    }

    @AfterAll
    static void close() {
        server.close();
    }

    /** The user's accounts, each with its summary, and the total of them. */
    @Test
    void accountsAndTheirTotalAreListed() throws Exception {
        await(() -> AccountSummaryMapProperty.KEY.getValue(cd).getSummaries().size() == 3);
        assertEquals(100_000, onEdt(() -> AccountSummaryMapProperty.KEY.getValue(cd).getSummary(INDIVIDUAL).getCashBalances().get(0).getBalance()), 0);
        assertEquals("100200302", onEdt(() -> AccountSummaryMapProperty.KEY.getValue(cd).getSummary(RETIREMENT).getAccountCode()));
    }

    /**
     * The total the client makes of the accounts as a login lists them, before it
     * reckons any of them, has the forex account of the account that has one.
     */
    @Test
    void totalOfTheListedAccountsHasTheForexAccount() throws Exception {
        Collection<UserAccountSummary> listed = onEdt(() -> Request.<Collection<UserAccountSummary>>send(cd,
            AccountManagementDescriptor.FIND_ACCOUNT_SUMMARIES_BY_USER, CurrentUserProperty.KEY.getUserKey(cd),
            AccountPermission.VIEW).toCompletableFuture()).get(20, TimeUnit.SECONDS);
        assertTrue(onEdt(() -> AccountCentralLiveImpl.prepareAndCreateTotalAccount(cd, listed).getAccount(-1).hasForexAccount()));
    }

    /** An account's positions of the data file, valued as the market moves. */
    @Test
    void positionOfTheDataFileIsValuedByTheMarket() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        await(() -> account(agent, INDIVIDUAL).getPosition("ABC") != null);
        assertTrue(onEdt(() -> account(agent, INDIVIDUAL).getPosition("ABC").getUnderlying().getBalance()) >= 100);
        await(() -> account(agent, INDIVIDUAL).getPosition("ABC").getUnderlying().getInstrument().getPrice() > 0);
    }

    /** The data file's margin rates reach the client's centrals: the stock is marginable and easy to borrow. */
    @Test
    void marginParametersOfASymbolAreReceived() throws Exception {
        onEdt(() -> {
            new MarginableSymbolsCentral(cd);
            new BorrowCentral(cd);
            new MarginableSymbolsAgent(cd).setSubsription(ClearingFirm.PENSON, Set.of("ABC"));
            new BorrowAgent(cd).setBorrowSubscription(ClearingFirm.PENSON, Set.of("ABC"));
            return null;
        });
        await(() -> MarginableSymbolsCentral.getSingleton().isMarginable(ClearingFirm.PENSON, "ABC"));
        await(() -> BorrowAgent.getBorrowInfo(cd, ClearingFirm.PENSON, "ABC") != null);
        BorrowInfo borrow = onEdt(() -> BorrowAgent.getBorrowInfo(cd, ClearingFirm.PENSON, "ABC"));
        assertTrue(!borrow.isHtbIndicator() && borrow.getMaxBorrowAmount() > 0);
    }

    /** A fill: a limit order the market reaches works, then fills, and the position grows. */
    @Test
    void limitOrderReachedByTheMarketFillsAndChangesThePosition() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        Instrument abc = abc(agent);
        double held = onEdt(() -> account(agent, INDIVIDUAL).getPosition("ABC").getUnderlying().getBalance());
        send(order(abc, 10, server.getMarket().getAsk("ABC") + 1, INDIVIDUAL));
        await(() -> account(agent, INDIVIDUAL).getPosition("ABC").getUnderlying().getBalance() == held + 10);
        OrderData filled = onEdt(() -> find(agent, INDIVIDUAL, o -> o.getQuantity() == 10));
        assertEquals(OrderStatus.FILLED, filled.getStatus());
        assertTrue(onEdt(() -> account(agent, INDIVIDUAL).getOrderBook().getFilledExecutions().stream()
            .anyMatch(e -> e.getOrderId() == filled.getOrderId())));
    }

    /** A cancel: a limit far from the market works until cancelled, and the cancel is done. */
    @Test
    void farLimitWorksUntilCancelled() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        send(order(abc(agent), 1, 1.11, INDIVIDUAL));
        await(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 1.11 && o.getStatus() == OrderStatus.WORKING) != null);
        OrderData working = onEdt(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 1.11));
        await(() -> OrderAgent.getOrderForAccount(cd, INDIVIDUAL, working.getOrderId()) != null);
        onEdt(() -> {
            OrderAgent.cancelOrders(cd, List.of(working), false);
            return null;
        });
        await(() -> find(agent, INDIVIDUAL, o -> o.getOrderId() == working.getOrderId()).getStatus() == OrderStatus.CANCELED);
        assertTrue(onEdt(() -> find(agent, INDIVIDUAL, o -> o.isCancel() && o.getRefOrderId() == working.getOrderId())
            .getStatus() == OrderStatus.CANCEL_SUCCESS));
    }

    /** A replace: the replacing order works at its price in place of the one it replaces. */
    @Test
    void replacingOrderWorksInPlaceOfTheReplaced() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        send(order(abc(agent), 2, 2.22, INDIVIDUAL));
        await(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 2.22 && o.getStatus() == OrderStatus.WORKING) != null);
        OrderData working = onEdt(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 2.22));
        OrderData replace = OrderDataFactory.createReplaceOrder(working);
        replace.setPrice(3.33);
        send(replace);
        await(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 3.33 && o.getStatus() == OrderStatus.WORKING) != null);
        assertEquals(working.getOrderId(), onEdt(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 3.33).getRefOrderId()));
        assertEquals(OrderStatus.CANCELED, onEdt(() -> find(agent, INDIVIDUAL, o -> o.getOrderId() == working.getOrderId()).getStatus()));
    }

    /** An OCO pair: the replacement of one leg takes its place in the pair's OCO group. */
    @Test
    void replacedOcoLegKeepsItsGroup() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        OrderData limit = order(abc(agent), -1, 5555, INDIVIDUAL);
        OrderData stop = order(abc(agent), -1, Double.NaN, INDIVIDUAL);
        stop.setType(OrderType.STOP);
        stop.setStopPrice(0.55);
        onEdt(() -> {
            OrderGroupMarker.OCO.markOrders(List.of(limit, stop), OrderGroupIdProvider.DEFAULT);
            OrderAgent.sendOrders(cd, List.of(limit, stop), false);
            return null;
        });
        await(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 5555 && o.getStatus() == OrderStatus.WORKING) != null);
        OrderData replace = OrderDataFactory.createReplaceOrder(onEdt(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 5555)));
        replace.setPrice(6666);
        send(replace);
        await(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 6666 && o.getStatus() == OrderStatus.WORKING) != null);
        assertEquals(onEdt(() -> find(agent, INDIVIDUAL, o -> o.getStopPrice() == 0.55).getOrderGroupId()),
            onEdt(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 6666).getOrderGroupId()));
    }

    /** A reject: an order beyond the account's cash is refused with its reason. */
    @Test
    void orderBeyondTheCashIsRejectedWithItsReason() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        Instrument abc = abc(agent);
        await(() -> account(agent, RETIREMENT) != null && OrderCentral.KEY.getValue(cd).findDiffCalculator(RETIREMENT) != null);
        send(order(abc, 100_000, 4.44, RETIREMENT));
        await(() -> MessageCenter.lookup(cd).getMessages().stream().anyMatch(m -> m.getBody().startsWith("REJECTED")));
        String told = onEdt(() -> MessageCenter.lookup(cd).getMessages().stream().map(MessageInfoLine::getBody)
            .filter(b -> b.startsWith("REJECTED")).findFirst().get());
        assertTrue(told.contains("Not enough buying power: the order needs $444,000.00"), told);
    }

    /** A closing order made from a position's balances and sent leaves it flat. */
    @Test
    void closingOrderLeavesThePositionFlat() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        Instrument abc = abc(agent);
        await(() -> account(agent, TRADE_AND_CLOSE) != null);
        double held = onEdt(() -> balance(agent, TRADE_AND_CLOSE));
        OrderData buy = order(abc, 5, 0, TRADE_AND_CLOSE);
        buy.setType(OrderType.MARKET);
        send(buy);
        await(() -> balance(agent, TRADE_AND_CLOSE) == held + 5);
        OrderData[] closing = onEdt(() -> PositionCloseActionItem.getClosingOrders(
            account(agent, TRADE_AND_CLOSE).getPosition("ABC").getAllBalances(), false));
        closing[0].setAccountKey(account(agent, TRADE_AND_CLOSE).getAccountKey());
        closing[0].setType(OrderType.MARKET);
        send(closing[0]);
        await(() -> account(agent, TRADE_AND_CLOSE).getPosition("ABC").getUnderlying().getBalance() == 0);
    }

    /**
     * A covered-call rolling strategy of the position waits for its time frame to roll;
     * a replacement works in its place, and a cancel closes it.
     */
    @Test
    void rollingStrategyIsPlacedReplacedAndCancelled() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        abc(agent);
        Instrument call = onEdt(() -> account(agent, INDIVIDUAL).getPosition("ABC").getAllBalances().stream()
            .filter(b -> b.getInstrument().isOption()).findFirst().get().getInstrument());
        CCRollingStrategy strategy = CCRollingStrategy.createNewStrategy(call, -1);
        strategy.setAccountKey(onEdt(() -> account(agent, INDIVIDUAL).getAccountKey()));
        onEdt(() -> {
            OrderAgent.sendOrderStrategies(cd, List.of(strategy));
            return null;
        });
        await(() -> strategy(agent, s -> s.getStatus() == OrderStatus.WAIT_TRG) != null);
        OrderStrategy placed = onEdt(() -> strategy(agent, s -> s.getStatus() == OrderStatus.WAIT_TRG));
        CCRollingStrategy replace = (CCRollingStrategy) OrderStrategy.createReplaceStrategy(placed);
        replace.setRollingStrikeNumber(1);
        onEdt(() -> {
            OrderAgent.sendOrderStrategies(cd, List.of(replace));
            return null;
        });
        await(() -> strategy(agent, s -> s.getRefStrategyId() == placed.getStrategyId() && !s.getStatus().isFinal()) != null);
        assertEquals(OrderStatus.CANCELED, onEdt(() -> strategy(agent, s -> s.getStrategyId() == placed.getStrategyId()).getStatus()));
        OrderStrategy replacing = onEdt(() -> strategy(agent, s -> s.getRefStrategyId() == placed.getStrategyId()));
        assertEquals(1, ((CCRollingStrategy) replacing).getRollingStrikeNumber());
        onEdt(() -> {
            OrderAgent.cancelOrderStrategies(cd, List.of(replacing));
            return null;
        });
        await(() -> strategy(agent, s -> s.getStrategyId() == replacing.getStrategyId()).getStatus() == OrderStatus.CANCELED);
    }

    /**
     * A fill in one account allocated among the user's two accounts moves the allocated
     * part of the position to the other account at the fill's price.
     */
    @Test
    void fillIsAllocatedAmongTheAccounts() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        Instrument abc = abc(agent);
        await(() -> account(agent, RETIREMENT) != null);
        double individual = onEdt(() -> balance(agent, INDIVIDUAL));
        double retirement = onEdt(() -> balance(agent, RETIREMENT));
        OrderData buy = order(abc, 10, 0, INDIVIDUAL);
        buy.setType(OrderType.MARKET);
        buy.setPrice(Double.NaN);
        send(buy);
        await(() -> balance(agent, INDIVIDUAL) == individual + 10);
        ExecutionData fill = onEdt(() -> account(agent, INDIVIDUAL).getOrderBook().getFilledExecutions().stream()
            .filter(e -> e.getQuantity() == 10 && e.getTime() > 0).reduce((a, b) -> b).get());
        onEdt(() -> {
            OrderAgent.allocateTrades(cd, List.of(fill), Map.of(
                account(agent, INDIVIDUAL).getAccountKey(), 6, account(agent, RETIREMENT).getAccountKey(), 4));
            return null;
        });
        await(() -> balance(agent, INDIVIDUAL) == individual + 6 && balance(agent, RETIREMENT) == retirement + 4);
    }

    /**
     * Each forex report of the account's forex account is made, and the transaction detail
     * report tells the trades of its currency pairs, a buy's counter currency amount negative and a
     * sell's (and its short position's) positive, and the margin (the data file's forex rate) and
     * unrealized P/L of the yen pair held, in dollars; last year's summary lists none of the pairs.
     */
    @Test
    void forexReportsTellTheTradesOfTheCurrencyPairs() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        abc(agent);
        AccountKey key = onEdt(() -> account(agent, INDIVIDUAL).getAccountKey());
        Instrument yen = server.getMarket().getInstrument("USD/JPY");
        Instrument pound = server.getMarket().getInstrument("GBP/USD");
        sendAtMarket(yen, 10_000);
        sendAtMarket(pound, -10_000);
        await(() -> server.getAccounts().find(key).getQuantity(yen) == 10_000
            && server.getAccounts().find(key).getQuantity(pound) == -10_000);
        // the market moves the pair off its price, for a profit or loss
        double bought = server.getMarket().getPrice("USD/JPY");
        for (long now = System.currentTimeMillis(); server.getMarket().getPrice("USD/JPY") == bought; now += 1000)
            server.getMarket().step(now);
        for (ReportDef def : ReportDef.getReports()) {
            ForexReportResponse response = forexReport(cd, key, def);
            assertFalse(response.hasError(), def.getType() + ": " + response.getErrorMessage());
            assertEquals(def.getType(), response.getResult().getReportType());
            if (def.getType() == ReportDef.Type.YEARLY_SUMMARY) // last year's lists no pair opened today
                assertTrue(((FxYearlySummaryReportData) forexReport(cd, key, new ReportCall(def).addParam(ReportParamDescriptor.YEARLY,
                    new String[] {String.valueOf(LocalDate.now().getYear() - 1)})).getResult()).getSpotTransactions().isEmpty());
            if (def.getType() != ReportDef.Type.CUSTOMER_TRANSACTION_DETAILS)
                continue;
            FxTransactionDetailsReportData details = (FxTransactionDetailsReportData) response.getResult();
            assertTrue(details.getTradingActivities().get(yen).get(0).getCounterCurrencyAmount() < 0);
            assertTrue(details.getTradingActivities().get(pound).get(0).getCounterCurrencyAmount() > 0);
            FxTransactionDetailsReportData.OpenPosition held = details.getFxOpenPositions().stream()
                .filter(p -> p.getCurrencyPair().equals(yen)).findFirst().orElseThrow();
            assertTrue(details.getFxOpenPositions().stream().anyMatch(p -> !p.isBuy() && p.getCounterCurrencyAmount() > 0));
            assertEquals(0.02 * 10_000, held.getMargin(), 2);
            double dollars = (held.getCurrentMarketRate() - held.getExchangeRate()) * 10_000 / held.getCurrentMarketRate();
            assertEquals(dollars, held.getFpl(), Math.abs(dollars) / 100 + 0.01);
        }
    }

    /** The forex report of the account from 40 days ago to tomorrow, as FX Reports asks for it. */
    static ForexReportResponse forexReport(ContextDescriptor cd, AccountKey key, ReportDef def) throws Exception {
        LocalDate from = LocalDate.now().minusDays(40);
        LocalDate to = LocalDate.now().plusDays(1);
        return forexReport(cd, key, new ReportCall(def)
            .addParam(ReportParamDescriptor.START_DATE, new ReportDateParam(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth()))
            .addParam(ReportParamDescriptor.END_DATE, new ReportDateParam(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth())));
    }

    private static ForexReportResponse forexReport(ContextDescriptor cd, AccountKey key, ReportCall call) throws Exception {
        return onEdt(() -> Request.<ForexReportResponse>send(cd,
            ForexReportDescriptor.GET_FOREX_REPORT_DATA, key, call).toCompletableFuture()).get(20, TimeUnit.SECONDS);
    }

    /**
     * An order sent with a note carries the user's note, which the notes of the order find.
     */
    @Test
    void orderSentWithANoteCarriesIt() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        OrderData order = order(abc(agent), 3, 3.33, INDIVIDUAL);
        onEdt(() -> {
            OrderGroupMarker.ALONE.markOrders(List.of(order), OrderGroupIdProvider.DEFAULT);
            OrderAgent.sendOrders(cd, List.of(order), null,
                new PlaceOrdersRequest.Builder().setUserNoteText("Buying ABC on the outlook raise"), false, null, false);
            return null;
        });
        await(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 3.33 && o.getUserNoteId() != 0) != null);
        OrderData placed = onEdt(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 3.33));
        UserNotesFilter filter = new UserNotesFilter();
        filter.setOrderIds(List.of(placed.getOrderId()));
        List<UserNote> notes = onEdt(() -> Request.<List<UserNote>>send(cd, NotesManagementDescriptor.SEARCH, filter)
            .toCompletableFuture()).get(20, TimeUnit.SECONDS);
        assertEquals("Buying ABC on the outlook raise", notes.get(0).getText());
        assertEquals(placed.getUserNoteId(), notes.get(0).getUserNoteId());
    }

    /**
     * A note added later to a working order, saved as the order's notes item saves it, is
     * named by the order, which gives it back when its notes are opened again.
     */
    @Test
    void noteAddedToAWorkingOrderIsKeptWithIt() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        send(order(abc(agent), 5, 5.55, INDIVIDUAL));
        await(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 5.55 && o.getStatus() == OrderStatus.WORKING) != null);
        OrderData working = onEdt(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 5.55));
        onEdt(() -> {
            if (UserNoteCentral.KEY.getValue(cd) == null)
                new UserNoteCentral(cd);
            new UserNoteAgent(cd).update(new UserNote.Builder().setTicketId(working.getTicketId()).setSymbol("ABC")
                .setBaseSymbol("ABC").setAccountId(working.getAccountId()).setOrderId(working.getOrderId())
                .setTitle(working.getLocalizedGUIDescription(false, true)).setText("Raise the limit after earnings")
                .build());
            return null;
        });
        await(() -> find(agent, INDIVIDUAL, o -> o.getOrderId() == working.getOrderId()).getUserNoteId() != 0);
        OrderData noted = onEdt(() -> find(agent, INDIVIDUAL, o -> o.getOrderId() == working.getOrderId()));
        UserNote note = onEdt(() -> Request.<UserNote>send(cd, NotesManagementDescriptor.GET_USER_NOTE,
            new SimpleUserNoteIdentifier(noted)).toCompletableFuture()).get(20, TimeUnit.SECONDS);
        assertEquals("Raise the limit after earnings", note.getText());
    }

    /**
     * Level II shows the current account's working order of its symbol, and drops it once the
     * symbol is cleared.
     */
    @Test
    void levelIIDropsTheWorkingOrderOfAClearedSymbol() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        send(order(abc(agent), 1, 1.23, INDIVIDUAL));
        await(() -> find(agent, INDIVIDUAL, o -> o.getPrice() == 1.23 && o.getStatus() == OrderStatus.WORKING) != null);
        SimpleFullQuoteEntityAgent levelII = onEdt(() -> {
            CurrentAccountProperty.KEY.setAccountKey(cd, AccountKey.createById(INDIVIDUAL));
            SimpleFullQuoteEntityAgent quotes = new SimpleFullQuoteEntityAgent(cd);
            quotes.setRegionalItem("ABC");
            return quotes;
        });
        assertTrue(onEdt(() -> showsOrder(levelII)));
        onEdt(() -> {
            levelII.setRegionalItem(null);
            return null;
        });
        assertFalse(onEdt(() -> showsOrder(levelII)));
    }

    private static boolean showsOrder(SimpleFullQuoteEntityAgent levelII) {
        for (int i = 0; i < levelII.getEntityList().size(); i++) {
            if (levelII.getEntityList().get(i).getLevelIIOrder() != null)
                return true;
        }
        return false;
    }

    /**
     * Active Trader's Flatten closes the position and cancels the working orders of its
     * underlying.
     */
    @Test
    void flattenClosesThePositionAndCancelsItsWorkingOrders() throws Exception {
        AccountAgent agent = onEdt(() -> new AccountAgent(cd));
        Instrument xyz = server.getMarket().getInstrument("XYZ");
        await(() -> account(agent, RETIREMENT) != null);
        OrderData buy = order(xyz, 7, 0, RETIREMENT);
        buy.setType(OrderType.MARKET);
        buy.setPrice(Double.NaN);
        send(buy);
        send(order(xyz, 1, 7.77, RETIREMENT));
        await(() -> account(agent, RETIREMENT).getTotalPositions().get("XYZ") != null
            && account(agent, RETIREMENT).getTotalPositions().get("XYZ").getUnderlying().getBalance() == 7
            && find(agent, RETIREMENT, o -> o.getPrice() == 7.77 && o.getStatus() == OrderStatus.WORKING) != null);
        OrderData flatten = onEdt(() -> FlattenButton.prepareClosingOrder(
            account(agent, RETIREMENT).getTotalPositions().get("XYZ").getUnderlying().getInstrument(),
            account(agent, RETIREMENT), false));
        onEdt(() -> {
            OrderAgent.sendOrders(cd, List.of(flatten), true);
            return null;
        });
        await(() -> account(agent, RETIREMENT).getTotalPositions().get("XYZ").getUnderlying().getBalance() == 0
            && find(agent, RETIREMENT, o -> o.getPrice() == 7.77).getStatus() == OrderStatus.CANCELED);
    }

    /** Futures Trader's futures spreads of a product come to the client's spread central. */
    @Test
    void futuresSpreadsOfAProductAreReceived() throws Exception {
        FuturesSpreadCentral central = onEdt(() -> new FuturesSpreadCentral(cd));
        onEdt(() -> central.isSpreadExist("/ESH27-ESM27", List.of("/ESH27:XCME")));
        await(() -> central.isSpreadsAlreadyReceived(SymbolUtil.getFuturesRootSymbol("/ESH27:XCME")));
    }

    private static double balance(AccountAgent agent, int accountId) {
        Account account = account(agent, accountId);
        return account == null || account.getPosition("ABC") == null ? 0 : account.getPosition("ABC").getUnderlying().getBalance();
    }

    private static OrderStrategy strategy(AccountAgent agent, Predicate<OrderStrategy> which) {
        Account account = account(agent, INDIVIDUAL);
        return account == null ? null : account.getOrderBook().getOrderStrategies().stream().filter(which).findFirst().orElse(null);
    }

    private static Instrument abc(AccountAgent agent) throws Exception {
        await(() -> account(agent, INDIVIDUAL) != null && account(agent, INDIVIDUAL).getPosition("ABC") != null);
        return onEdt(() -> account(agent, INDIVIDUAL).getPosition("ABC").getUnderlying().getInstrument());
    }

    private static OrderData order(Instrument instrument, double quantity, double price, int accountId) {
        OrderData order = new OrderData(Spread.STOCK, OrderType.LIMIT, List.of(new OrderLeg(instrument, quantity)));
        order.setPrice(price);
        order.setAccountKey(AccountKey.createById(accountId));
        return order;
    }

    /** Sends a market order of the quantity of the instrument for the individual account. */
    private static void sendAtMarket(Instrument instrument, double quantity) throws Exception {
        OrderData order = order(instrument, quantity, Double.NaN, INDIVIDUAL);
        order.setType(OrderType.MARKET);
        send(order);
    }

    /** Sends the order as the order editor does: alone, with a temporary id. */
    private static void send(OrderData order) throws Exception {
        onEdt(() -> {
            OrderGroupMarker.ALONE.markOrders(List.of(order), OrderGroupIdProvider.DEFAULT);
            OrderAgent.sendOrders(cd, List.of(order), false);
            return null;
        });
    }

    private static OrderData find(AccountAgent agent, int accountId, Predicate<OrderData> which) {
        Account account = account(agent, accountId);
        return account == null ? null : account.getOrderBook().getAllOrders().stream().filter(which).findFirst().orElse(null);
    }

    private static Account account(AccountAgent agent, int accountId) {
        return agent.getAccount(accountId);
    }

    /** Runs on the event dispatch thread, where the centrals and agents live. */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    /** Waits until the condition, read on the event dispatch thread, holds. */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!onEdt(condition::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "Not in time");
            Thread.sleep(100);
        }
    }
}
