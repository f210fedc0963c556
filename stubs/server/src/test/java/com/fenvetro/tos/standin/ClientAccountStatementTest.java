package com.fenvetro.tos.standin;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Statement;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.forex.statement.ForexStatement;
import com.fenvetro.tos.data.forex.statement.FxStatementType;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.data.ForexReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxAccountSummaryReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxTransactionsReportData;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.accntstmt.AccountStatementAgent;
import com.fenvetro.tos.ui.user.accntstmt.AccountStatementCentral;
import com.fenvetro.tos.ui.user.accntstmt.CashBalanceExplainActionItem;
import com.fenvetro.tos.ui.user.accntstmt.CashBalanceExplainPanel;
import com.fenvetro.tos.ui.user.accntstmt.FeesBreakdownActionItem;
import com.fenvetro.tos.ui.user.accntstmt.FuturesPeriodManager;
import com.fenvetro.tos.ui.user.accntstmt.NewCashPeriodManager;
import com.fenvetro.tos.ui.user.accntstmt.SingleAccountFeesBreakdownProvider;
import com.fenvetro.tos.ui.user.accntstmt.forex.ForexCashBalanceModel;
import com.fenvetro.tos.ui.user.accntstmt.forex.ForexStatementEntity;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.CashPeriodManagerListener;
import com.fenvetro.tos.ui.user.accntstmt.viewbalances.StatementNode;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.margin.MarginOverridesCentral;
import com.fenvetro.tos.ui.user.centrals.margin.MarginParametersCentral;
import com.fenvetro.tos.ui.user.centrals.margin.TDAForexMarginCentral;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.TimeDef;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

import static com.fenvetro.tos.standin.ClientAccountsTest.await;
import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The account statement of the account with a forex and a futures account, as the client's
 * own models show it from a stand-in started here.
 */
class ClientAccountStatementTest {
    private static final int INDIVIDUAL = 1;

    private static TradingServerStandIn server;
    private static ContextDescriptor cd;
    private static AccountAgent agent;

    @BeforeAll
    static void logIn() throws Exception {
        server = ClientAccountsTest.start();
        cd = ClientAccountsTest.logIn(server, "trader", "trader1");
        agent = onEdt(() -> new AccountAgent(cd));
        await(() -> account() != null && account().getOptionBP() > 0);
    }

    @AfterAll
    static void close() {
        server.close();
    }

    /** The Account Summary's stock buying power is the option buying power times the account's stock factor. */
    @Test
    void stockBuyingPowerIsTheAccountsOwn() throws Exception {
        double[] bp = onEdt(() -> new double[] {account().getStockBP(),
            account().getOptionBP() * account().getSummary().getStockBPFactor()});
        assertTrue(bp[0] > 0, "Stock BP " + bp[0]);
        assertEquals(bp[1], bp[0], 0.001);
    }

    /**
     * A period that starts before the forex statements do has none of them (not the rows of the
     * period before), and the next valid period has its own again; today's forex cash balance is
     * the same in a period of today alone, in a year-long one after that, and again alone.
     */
    @Test
    void forexPeriodBeforeTheStatementsHasNoRowsAndADayKeepsItsBalance() throws Exception {
        ArrayEntityList<ForexStatementEntity> rows = new ArrayEntityList<>();
        boolean[] invalid = new boolean[1];
        Date today = new Date(TimeDef.SERVER.today().day_start);
        ForexCashBalanceModel model = onEdt(() -> forexStatement(rows, invalid, today));
        await(() -> rows.size() > 0);
        double cash = onEdt(() -> startOfDayCash(rows, today));

        onEdt(() -> {
            model.setPeriod(new Date(TimeDef.SERVER.getByYmd(20080101).day_start),
                new Date(TimeDef.SERVER.getByYmd(20090104).day_start));
            return null;
        });
        assertTrue(onEdt(() -> invalid[0] && rows.size() == 0));

        onEdt(() -> {
            model.setPeriod(new Date(today.getTime() - 370 * 86_400_000L), today);
            return null;
        });
        await(() -> rows.size() > 1);
        assertEquals(cash, onEdt(() -> startOfDayCash(rows, today)), 0.001);

        onEdt(() -> {
            model.setPeriod(today, today);
            return null;
        });
        await(() -> !invalid[0] && rows.size() > 0);
        assertEquals(cash, onEdt(() -> startOfDayCash(rows, today)), 0.001);

        // a trade while it is open adds its line (the forex account shares the account's cash)
        int lines = onEdt(rows::size);
        buy(Spread.STOCK, "XYZ", 7, 1);
        await(() -> rows.size() > lines);
    }

    /**
     * The day's forex trades are lines of its Forex Cash Balance: a buy of EUR/USD a trade that
     * moved no cash, its sell a close with the profit or loss it realized, settled into the cash
     * (the day began with no unrealized P/L); the close of USD/JPY moved its yen P/L in dollars, at
     * the market's price of the dollar.
     */
    @Test
    void forexTradesAreLinesWithTheCashTheyMoved() throws Exception {
        for (String pair : List.of("EUR/USD", "USD/JPY")) {
            buy(Spread.FOREX, pair, 10_000, 1);
            await(() -> fills(pair).size() == 1);
            buy(Spread.FOREX, pair, -10_000, -1);
            await(() -> fills(pair).size() == 2);
        }
        ArrayEntityList<ForexStatementEntity> rows = new ArrayEntityList<>();
        Date today = new Date(TimeDef.SERVER.today().day_start);
        onEdt(() -> forexStatement(rows, new boolean[1], today));
        await(() -> fxLine(rows, FxStatementType.CLOSE, "USD/JPY") != null);
        double[] pl = new double[2];
        for (int i = 0; i < 2; i++) {
            List<ExecutionData> fills = fills(i == 0 ? "EUR/USD" : "USD/JPY");
            pl[i] = (fills.get(1).getPrice() - fills.get(0).getPrice()) * 10_000 * fills.get(0).getLeg(0).getInstrument().getDV();
        }
        assertEquals(0, onEdt(() -> fxLine(rows, FxStatementType.TRADE, "EUR/USD").getAmount()), 1e-9);
        assertEquals(pl[0], onEdt(() -> fxLine(rows, FxStatementType.CLOSE, "EUR/USD").getAmount()), 1e-6);
        assertEquals(0, onEdt(() -> rows.get(0).getStatement().getSummaryUpl()), 1e-6);
        double dollars = pl[1] / server.getMarket().getPrice("USD/JPY");
        double yenClose = onEdt(() -> fxLine(rows, FxStatementType.CLOSE, "USD/JPY").getAmount());
        assertEquals(dollars, yenClose, Math.abs(dollars) / 100);
        // The Transaction Report's PL total is the settled P/L, a close's delivery amount its P/L in the quoted currency
        FxTransactionsReportData report = (FxTransactionsReportData) forexReport(ReportDef.Type.TRANSACTION_REPORT);
        assertEquals(pl[0] + yenClose, report.getTotalPl(), 1e-6);
        assertEquals(pl[1], report.getTransactionDetails().stream().filter(d -> d.getSettlementAmount() != null
            && d.getCurrencyPair().getSymbol().equals("USD/JPY")).findFirst().orElseThrow().getRealizedPl(), 1e-6);
    }

    private static ForexCashBalanceModel forexStatement(ArrayEntityList<ForexStatementEntity> rows, boolean[] invalid, Date day) {
        CurrentAccountProperty.KEY.setAccountKey(cd, account().getAccountKey());
        ForexCashBalanceModel model = new ForexCashBalanceModel(cd, rows, new ForexCashBalanceModel.Listener() {
            @Override
            public void availabilityChanged(boolean available) {
            }

            @Override
            public void periodChanged(boolean periodInvalid) {
                invalid[0] = periodInvalid;
            }

            @Override
            public void requestFailed(@NotNull Throwable error) {
            }
        });
        model.setAccount(account());
        model.setPeriod(day, day);
        return model;
    }

    private static ForexStatement fxLine(ArrayEntityList<ForexStatementEntity> rows, FxStatementType type, String pair) {
        return rows.stream().map(ForexStatementEntity::getStatement)
            .filter(s -> s.getType() == type && s.getDescription().contains(pair)).findFirst().orElse(null);
    }

    private static List<ExecutionData> fills(String symbol) {
        return account().getOrderBook().getFilledExecutions().stream()
            .filter(e -> e.getLeg(0).getInstrument().getSymbol().equals(symbol))
            .sorted(Comparator.comparingLong(ExecutionData::getTime)).toList();
    }

    private static double startOfDayCash(ArrayEntityList<ForexStatementEntity> rows, Date day) {
        int dayId = TimeDef.SERVER.getByTime(day.getTime()).day_id;
        for (int i = 0; i < rows.size(); i++) {
            ForexStatement statement = rows.get(i).getStatement();
            if (statement.isBalance() && TimeDef.SERVER.getByTime(statement.getTime()).day_id == dayId) {
                return statement.getSummaryCash();
            }
        }
        return Double.NaN;
    }

    /**
     * Explain balance and Misc fees breakdown, for the trader, whose passport shows the futures cash
     * apart: the cash line of a purchase offers Explain balance, whose popup lists the account's
     * balance rows (of this account, which has a futures account: its futures cash); the futures
     * trade is listed once, in the futures lines and not the cash lines, with the data file's fees
     * per contract, which Misc fees breakdown lists and the futures commissions of the year count.
     * The cash lines' last running balance is the Cash & Sweep Vehicle the client shows (its cash
     * without the futures cash), and with the futures lines' last one makes the Total Cash. A
     * narrower period shows its first day's balance.
     */
    @Test
    void cashLinesExplainTheBalanceAndBreakDownTheFees() throws Exception {
        double feesYtd = onEdt(() -> account().getFuturesCommissionsYTD());
        buy(Spread.STOCK, "XYZ", 100, 1);
        buy(Spread.FUTURE, "/ESH27:XCME", 1, 5);
        await(() -> account().getOrderBook().getFilledExecutions().size() >= 2);
        ArrayEntityList<StatementNode> lines = new ArrayEntityList<>();
        ArrayEntityList<StatementNode> futuresLines = new ArrayEntityList<>();
        NewCashPeriodManager manager = onEdt(() -> {
            CurrentAccountProperty.KEY.setAccountKey(cd, account().getAccountKey());
            // The trader's statement, as NewCashBalancePanel and FuturesCashBalancePanel ask it.
            FuturesPeriodManager futures = new FuturesPeriodManager(cd, () -> futuresLines);
            futures.setCurrentAccountId(account());
            futures.setEnabled(true);
            NewCashPeriodManager m = new NewCashPeriodManager(cd, new CashPeriodManagerListener() {
                @Override
                public ArrayEntityList<StatementNode> getEntityList() {
                    return lines;
                }

                @Override
                public DisplayMode getDisplayMode(AccountKey key) {
                    return AccountStatementCentral.isFuturesCashDisplayed(cd, account().getAccountKey())
                        ? DisplayMode.CASH : DisplayMode.CASH_AND_FUTURES;
                }
            });
            m.setCurrentAccountId(account());
            m.setEnabled(true);
            return m;
        });
        await(() -> line(futuresLines, "BOT +1 /ESH27") != null && line(lines, "BOT +100 XYZ") != null);
        StatementNode purchase = onEdt(() -> line(lines, "BOT +100 XYZ"));
        StatementNode future = onEdt(() -> line(futuresLines, "BOT +1 /ESH27"));
        assertNull(onEdt(() -> line(lines, "BOT +1 /ESH27")));
        assertEquals(1, (long) onEdt(() -> futuresLines.stream().filter(l -> l.getStatement().getDescription() != null
            && l.getStatement().getDescription().startsWith("BOT +1 /ESH27")).count()));
        await(() -> money(balance(lines)).equals(AccountDisplayingRule.CASH_AND_MONEY_MARKET_FUNDS.getFormattedValue(cd, account()))
            && money(balance(lines) + balance(futuresLines)).equals(AccountDisplayingRule.TOTAL_CASH.getFormattedValue(cd, account()))
            && Math.abs(account().getFuturesCommissionsYTD() - feesYtd - 1.40) < 0.001);
        assertTrue(balance(lines) > 0, "Cash & Sweep Vehicle " + balance(lines));

        CashBalanceExplainActionItem explain = onEdt(() -> new CashBalanceExplainActionItem(new AccountStatementAgent(cd),
            CashBalanceExplainActionItem.SUMMARY_ROWS));
        assertNotNull(onEdt(() -> explain.createActionMenu(click(purchase))));
        JTable popup = onEdt(() -> (JTable) new CashBalanceExplainPanel(cd, account(),
            CashBalanceExplainActionItem.SUMMARY_ROWS).getComponent(0));
        assertEquals(1, (int) onEdt(popup::getRowCount));
        assertEquals(AccountDisplayingRule.FUTURES_CASH.getLabel(false), onEdt(() -> popup.getValueAt(0, 0)));

        FeesBreakdownActionItem fees = onEdt(() -> new FeesBreakdownActionItem(cd));
        assertNull(onEdt(() -> fees.createActionMenu(click(purchase))));
        assertNotNull(onEdt(() -> fees.createActionMenu(click(future))));
        assertEquals(-1.40, future.getStatement().getSystemFee(), 0.001);
        SingleAccountFeesBreakdownProvider<?> breakdown = SingleAccountFeesBreakdownProvider.forStatement(future.getStatement());
        assertEquals(2, breakdown.getFeeItemCount());
        assertEquals("Exchange Fee", breakdown.getFeeItemName(0));
        assertEquals(1.38, breakdown.getFeeItemValue(0), 0.001);
        assertEquals("NFA Fee", breakdown.getFeeItemName(1));
        assertEquals(0.02, breakdown.getFeeItemValue(1), 0.001);

        int today = TimeDef.SERVER.today().day_id;
        onEdt(() -> {
            manager.setPeriod(today - 4, today);
            return null;
        });
        await(() -> lines.stream().anyMatch(l -> l.getStatement().getTradeDayId() == today - 4));
        onEdt(() -> {
            manager.setPeriod(today - 1, today);
            return null;
        });
        assertTrue(onEdt(() -> lines.stream().anyMatch(l -> l.getStatement().getTradeDayId() == today - 1
            && Statement.START_OF_DAY_BALANCE.equals(l.getStatement().getCode()))));
    }

    /**
     * Bought, a currency pair raises the forex version, and the forex account (which
     * shares the account's dollar cash) is reckoned by the client from the stand-in's cash balances:
     * its cash is the account's own, its unrealized P/L nothing, its margin the data file's forex rate
     * of what the positions, long or short, are worth in dollars (of USD/JPY, quoted in yen, its dollars),
     * and of what a working order on a pair not held would hold, not its cost.
     */
    @Test
    void forexAccountIsReckonedFromTheAccountsCash() throws Exception {
        onEdt(() -> new MarginOverridesCentral(cd));
        onEdt(() -> {
            new MarginParametersCentral(cd);
            TDAForexMarginCentral.init(cd, true);
            return null;
        });
        await(() -> TDAForexMarginCentral.getSingleton().getForexMarginProfile() != MarginProfile.EMPTY_PROFILE);
        int version = onEdt(() -> account().getForexVersion());
        buy(Spread.FOREX, "AUD/USD", 10_000, -0.002); // working just below the market, no AUD/USD held
        buy(Spread.FOREX, "EUR/USD", 10_000, 0.01);
        buy(Spread.FOREX, "USD/JPY", 100_000, 1); // worth 15 million yen: the stand-in's check takes it in dollars
        buy(Spread.FOREX, "GBP/USD", -10_000, -0.01); // a short, margined at the pair's rate too
        await(() -> account().getForexVersion() > version && fills("GBP/USD").size() == 1
            && account().getForexAccountData().getMargin() > 2540
            && money(account().getForexAccountData().getCash())
                .equals(AccountDisplayingRule.CASH_AND_MONEY_MARKET_FUNDS.getFormattedValue(cd, account())));
        ForexAccountData forex = onEdt(() -> account().getForexAccountData());
        assertEquals(0, forex.getUpl(), 0.001);
        assertEquals(0.02 * (10_000 * server.getMarket().getPrice("EUR/USD") + 100_000
            + 10_000 * server.getMarket().getPrice("GBP/USD") + 10_000 * server.getMarket().getPrice("AUD/USD")),
            forex.getMargin(), 5);
    }

    /**
     * After a round trip of two /ES the forex account's cash is the Cash & Sweep
     * Vehicle (the futures account's cash left out), its Forex Cash Balance lists no futures line, and
     * the FX Reports' account summary ends on its cash (with the unrealized P/L of its pairs).
     */
    @Test
    void futuresRoundTripStaysOutOfTheForexAccount() throws Exception {
        buy(Spread.FUTURE, "/ESH27:XCME", 2, 5);
        buy(Spread.FUTURE, "/ESH27:XCME", -2, -5);
        await(() -> fills("/ESH27:XCME").size() >= 2 && money(account().getForexAccountData().getCash())
            .equals(AccountDisplayingRule.CASH_AND_MONEY_MARKET_FUNDS.getFormattedValue(cd, account())));
        ArrayEntityList<ForexStatementEntity> rows = new ArrayEntityList<>();
        onEdt(() -> forexStatement(rows, new boolean[1], new Date(TimeDef.SERVER.today().day_start)));
        await(() -> rows.size() > 0);
        assertTrue(onEdt(() -> rows.stream().noneMatch(r -> r.getStatement().getDescription() != null
            && r.getStatement().getDescription().contains("/ES"))));
        FxAccountSummaryReportData summary = (FxAccountSummaryReportData) forexReport(ReportDef.Type.ACCOUNT_SUMMARY);
        assertEquals(account().getForexAccountData().getCash(), summary.getEndingEquity() - summary.getUnrealizedPLSum(), 0.005);
    }

    private static ForexReportData forexReport(ReportDef.Type type) throws Exception {
        return ClientAccountsTest.forexReport(cd, account().getAccountKey(), ReportDef.getReports().stream()
            .filter(d -> d.getType() == type).findFirst().orElseThrow()).getResult();
    }

    /** Sends a buy of the quantity at a limit above the market's ask, alone, as the order editor does. */
    private static void buy(Spread spread, String symbol, double quantity, double aboveAsk) throws Exception {
        Instrument instrument = server.getMarket().getInstrument(symbol);
        OrderData order = new OrderData(spread, OrderType.LIMIT, List.of(new OrderLeg(instrument, quantity)));
        order.setPrice(server.getMarket().getAsk(symbol) + aboveAsk);
        order.setAccountKey(account().getAccountKey());
        onEdt(() -> {
            OrderGroupMarker.ALONE.markOrders(List.of(order), OrderGroupIdProvider.DEFAULT);
            OrderAgent.sendOrders(cd, List.of(order), false);
            return null;
        });
    }

    private static StatementNode line(ArrayEntityList<StatementNode> lines, String description) {
        return lines.stream().filter(l -> l.getStatement().getDescription() != null
            && l.getStatement().getDescription().startsWith(description)).findFirst().orElse(null);
    }

    private static double balance(ArrayEntityList<StatementNode> lines) {
        return lines.get(lines.size() - 1).getStatement().getBalance();
    }

    private static String money(double value) {
        return ExtCommonFormatters.convertAndFormatMoney(value, cd, account().getCurrency());
    }

    /** A click on the line, as the statement's table hands it to its actions. */
    private static ActionContext click(StatementNode line) {
        return new ActionContext(cd, null, line, new MouseEvent(new JLabel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false));
    }

    private static Account account() {
        return agent.getAccount(INDIVIDUAL);
    }
}
