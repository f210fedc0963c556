/*
 * Part of the trading server stand-in (stubs/server): ForexReportService and FxStatementsService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.forex.statement.FxBalanceCorrection;
import com.fenvetro.tos.data.forex.statement.FxStatementBalance;
import com.fenvetro.tos.data.forex.statement.FxStatementType;
import com.fenvetro.tos.data.forex.statement.FxStatementsInitialData;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.forex.htmlreports.ForexReportResponse;
import com.fenvetro.tos.forex.htmlreports.ReportCall;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.data.ForexReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxAccountSummaryReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxConversionActivityReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxFinancingReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxTransactionDetailsReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxTransactionsReportData;
import com.fenvetro.tos.forex.htmlreports.data.FxYearlySummaryReportData;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;
import com.fenvetro.tos.forex.htmlreports.params.ReportParamDescriptor;
import com.fenvetro.tos.util.tda.InstrumentUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the forex reports and forex statements of an account with a forex account, from the
 * trades of its currency pairs and the transfers of its cash: each report of the period the client
 * asks (the period's transfers and trades, the cash at its start and end, what the pairs held at
 * its end are worth now). The stand-in charges no forex commissions or financing and converts no
 * currencies, so those lists are empty.
 */
public class ForexReportAnswers {
    private static final Logging log = Logging.getLogging(ForexReportAnswers.class);

    private final TradingServerStandIn server;

    public ForexReportAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    /**
     * The code of the account's forex account.
     *
     * @throws AccountNotFoundException when the account is not the caller's or has none
     */
    public String getOrCreateForexAccount(AccountKey accountKey) throws AccountNotFoundException {
        return forexBook(accountKey).getData().forexAccount;
    }

    /**
     * The report the call names, of the period from its start date to its end date (or of the
     * year it names).
     */
    public ForexReportResponse getForexReportData(AccountKey accountKey, ReportCall call) throws AccountNotFoundException {
        AccountBook book = forexBook(accountKey);
        StandInData.User user = server.getSessions().current().user;
        ReportDef.Type type = call.getReport().getType();
        ReportDateParam start = call.getParam(ReportParamDescriptor.START_DATE);
        ReportDateParam end = call.getParam(ReportParamDescriptor.END_DATE);
        if (start == null || end == null) {
            String[] year = call.getParam(ReportParamDescriptor.YEARLY);
            int y = year != null && year.length > 0 ? Integer.parseInt(year[0]) : java.time.Year.now().getValue();
            start = ReportDef.getYearlyStartDate(y);
            end = ReportDef.getYearlyEndDate(y);
        }
        long from = start.getTimeOfEod();
        long to = end.getTimeOfEod();
        if (from >= to)
            return ForexReportResponse.reportNotAvailableForTime();
        UserKey userKey = UserKey.create(user.id, user.login);
        AccountIdentity identity = book.summary().getIdentity();
        try {
            return ForexReportResponse.success(report(type, book, userKey, identity, start, end, from, to));
        } catch (ReflectiveOperationException | RuntimeException e) {
            log.error("Cannot make the forex report " + type, e);
            return ForexReportResponse.unhandledError();
        }
    }

    private ForexReportData report(ReportDef.Type type, AccountBook book, UserKey user, AccountIdentity identity,
        ReportDateParam start, ReportDateParam end, long from, long to) throws ReflectiveOperationException
    {
        List<ExecutionData> trades = new ArrayList<>();
        for (ExecutionData e : book.getExecutions())
            if (e.getTime() > from && e.getTime() <= to && isForex(e))
                trades.add(e);
        double beginning = cashAt(book, from);
        double ending = cashAt(book, to);
        switch (type) {
            case ACCOUNT_SUMMARY:
                return FxAccountSummaryReportData.Builder.newInstance().setUser(user).setAccountIdentity(identity)
                    .setReportStart(start).setReportEnd(end)
                    .setBeginningCashBalance(beginning)
                    .setDepositsSum(sumTransfers(book, from, to, true))
                    .setWithdrawalsSum(sumTransfers(book, from, to, false))
                    .setAdjustmentsSum(otherCash(book, from, to, trades))
                    .setEndingEquity(ending + unrealized(book, to))
                    .setEndingMargin(openPositions(book, to).stream()
                        .mapToDouble(FxTransactionDetailsReportData.OpenPosition::getMargin).sum())
                    .setSpotTransactions(spotTransactions(book, trades, to))
                    .build();
            case YEARLY_SUMMARY:
                return create(FxYearlySummaryReportData.class, user, identity, start, end, beginning, ending, 0.0, 0.0, 0.0,
                    spotTransactions(book, trades, to));
            case CUSTOMER_TRANSACTION_DETAILS:
                return create(FxTransactionDetailsReportData.class, user, identity, start, end, openPositions(book, to),
                    tradingActivities(book, trades));
            case TRANSACTION_REPORT: {
                List<FxTransactionsReportData.TransactionDetail> details = new ArrayList<>();
                double settled = 0;
                for (ExecutionData e : trades) {
                    double realized = realized(book, e);
                    boolean closes = closes(book, e);
                    settled += realized;
                    details.add(new FxTransactionsReportData.TransactionDetail.Builder()
                        .setTransactionTime(e.getTime()).setSettlementDate(e.getTime()).setOrderId(e.getOrderId())
                        .setOrderType(closes ? FxTransactionsReportData.TransactionType.SETTLEMENT
                            : FxTransactionsReportData.TransactionType.NEW)
                        .setCurrencyPair(e.getLeg(0).getInstrument()).setBuy(e.getQuantity() > 0)
                        .setAmount(e.getQuantity()).setExchangeRate(e.getPrice()).setFee(0.0)
                        .setSettlementAmount(closes ? realized : null)
                        .setRealizedPl(book.getForexRealized(e.getExecutionId())).build());
                }
                return create(FxTransactionsReportData.class, user, identity, start, end, settled, settled, 0.0, 0.0, details);
            }
            case CONVERSION_ACTIVITY:
                return create(FxConversionActivityReportData.class, user, identity, start, end,
                    new ArrayList<FxConversionActivityReportData.ConversionActivity>());
            case FINANCING:
                return create(FxFinancingReportData.class, user, identity, start, end,
                    new ArrayList<FxFinancingReportData.Financing>());
            default:
                throw new IllegalArgumentException("No report " + type);
        }
    }

    /**
     * The report data classes of the client have no public constructors (the server that makes
     * them is not part of the project): the stand-in calls the constructor their fields are set by.
     */
    private static <T extends ForexReportData> T create(Class<T> type, Object... arguments) throws ReflectiveOperationException {
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getParameterCount() != arguments.length)
                continue;
            c.setAccessible(true);
            return type.cast(c.newInstance(arguments));
        }
        throw new NoSuchMethodException(type.getName() + " with " + arguments.length + " arguments");
    }

    /** The P/L of each pair the period traded or that was held at its end (the unrealized, now). */
    private List<FxAccountSummaryReportData.SpotTransaction> spotTransactions(AccountBook book, List<ExecutionData> trades, long to) {
        Map<String, double[]> byPair = new LinkedHashMap<>();
        Map<String, Instrument> pairs = new LinkedHashMap<>();
        for (ExecutionData e : trades) {
            Instrument pair = e.getLeg(0).getInstrument();
            pairs.put(pair.getSymbol(), pair);
            byPair.computeIfAbsent(pair.getSymbol(), s -> new double[2])[0] += realized(book, e);
        }
        for (AccountBook.Held h : book.getHoldings()) {
            if (!h.instrument.isForex() || h.quantity == 0 || heldAt(book, h, to) == 0)
                continue;
            pairs.put(h.instrument.getSymbol(), h.instrument);
            byPair.computeIfAbsent(h.instrument.getSymbol(), s -> new double[2])[1] += unrealized(book, h);
        }
        List<FxAccountSummaryReportData.SpotTransaction> result = new ArrayList<>();
        byPair.forEach((symbol, pl) -> result.add(new FxAccountSummaryReportData.SpotTransaction(pairs.get(symbol),
            pl[0], pl[1], pl[0] + pl[1])));
        return result;
    }

    /** The quantity of the pair held at the time: what is held now less what was traded since. */
    private static double heldAt(AccountBook book, AccountBook.Held h, long time) {
        double quantity = h.quantity;
        for (ExecutionData e : book.getExecutions())
            if (e.getTime() > time && isForex(e) && e.getLeg(0).getInstrument().getSymbol().equals(h.instrument.getSymbol()))
                quantity -= e.getQuantity();
        return quantity;
    }

    /** The pairs held now that were held at the end of the period too. */
    private List<FxTransactionDetailsReportData.OpenPosition> openPositions(AccountBook book, long to) {
        List<FxTransactionDetailsReportData.OpenPosition> result = new ArrayList<>();
        for (AccountBook.Held h : book.getHoldings())
            if (h.instrument.isForex() && h.quantity != 0 && heldAt(book, h, to) != 0)
                result.add(new FxTransactionDetailsReportData.OpenPosition(h.instrument, h.quantity > 0,
                    h.quantity, h.price, server.getMarket().getPrice(h.instrument.getSymbol()),
                    book.dollars(h.instrument, Math.abs(h.quantity) * h.price * h.instrument.getDV()) * marginRate(h.instrument),
                    unrealized(book, h)));
        return result;
    }

    /** The forex maintenance rate the data file gives the pair (as the forex margin profile publishes it); none: 0. */
    private double marginRate(Instrument pair) {
        StandInData.MarginRate rate = server.getData().findMarginRate(pair.getSymbol(), "FOREX");
        return rate == null || Double.isNaN(rate.maintenance) ? 0 : rate.maintenance;
    }

    private List<FxTransactionDetailsReportData.TradingActivity> tradingActivities(AccountBook book, List<ExecutionData> trades) {
        List<FxTransactionDetailsReportData.TradingActivity> result = new ArrayList<>();
        for (ExecutionData e : trades) {
            com.fenvetro.tos.enums.OrderType type = book.getOrder(e.getOrderId()) == null ? com.fenvetro.tos.enums.OrderType.MARKET
                : book.getOrder(e.getOrderId()).getType();
            result.add(new FxTransactionDetailsReportData.TradingActivity(e.getTime(), e.getLeg(0).getInstrument(), type,
                e.getQuantity() > 0, e.getQuantity(), e.getPrice(), e.getOrderId(), 0, realized(book, e)));
        }
        return result;
    }

    private static boolean isForex(ExecutionData e) {
        return e.getLegsCount() > 0 && e.getLeg(0).getInstrument().isForex();
    }

    /** The profit or loss the fill realized: the cash side of its trades. */
    private static double realized(AccountBook book, ExecutionData e) {
        double realized = 0;
        for (Transfer t : book.getTransfers())
            if (t.getExecutionId() == e.getExecutionId() && t.getInstrument().isCurrency())
                realized += t.getAmount();
        return realized;
    }

    /** Whether the fill closed (part of) what the account held of its pair. */
    private static boolean closes(AccountBook book, ExecutionData e) {
        for (Transfer t : book.getTransfers())
            if (t.getExecutionId() == e.getExecutionId() && Boolean.TRUE.equals(book.isForexClose(t)))
                return true;
        return false;
    }

    private double unrealized(AccountBook book, long to) {
        double result = 0;
        for (AccountBook.Held h : book.getHoldings())
            if (h.instrument.isForex() && heldAt(book, h, to) != 0)
                result += unrealized(book, h);
        return result;
    }

    /** The unrealized profit or loss of the pair held, in dollars. */
    private double unrealized(AccountBook book, AccountBook.Held h) {
        return book.dollars(h.instrument,
            (server.getMarket().getPrice(h.instrument.getSymbol()) - h.price) * h.quantity * h.instrument.getDV());
    }

    private static double cashAt(AccountBook book, long time) {
        double cash = 0;
        for (Transfer t : book.getTransfers())
            if (t.getTime() <= time && t.getInstrument().isCurrency() && !book.isFuturesCash(t))
                cash += t.getAmount();
        return cash;
    }

    /**
     * What else moved the cash the forex account shares with its account in the period: the
     * account's trades of other instruments (and their allocations, adjustments), not the futures
     * account's, so that the summary's lines add up from the beginning cash to the ending equity.
     */
    private static double otherCash(AccountBook book, long from, long to, List<ExecutionData> forexTrades) {
        java.util.Set<Long> forex = new java.util.HashSet<>();
        for (ExecutionData e : forexTrades)
            forex.add(e.getExecutionId());
        double sum = 0;
        for (Transfer t : book.getTransfers()) {
            if (t.getTime() <= from || t.getTime() > to || !t.getInstrument().isCurrency() || book.isFuturesCash(t))
                continue;
            boolean funding = t.getType() == TransferType.FUNDING || t.getType() == TransferType.WITHDRAWAL;
            if (!funding && !forex.contains(t.getExecutionId()))
                sum += t.getAmount();
        }
        return sum;
    }

    /** The deposits (or the withdrawals, negative) of the period. */
    private static double sumTransfers(AccountBook book, long from, long to, boolean deposits) {
        double sum = 0;
        for (Transfer t : book.getTransfers()) {
            if (t.getTime() <= from || t.getTime() > to || !t.getInstrument().isCurrency())
                continue;
            boolean funding = t.getType() == TransferType.FUNDING || t.getType() == TransferType.WITHDRAWAL;
            if (funding && (deposits ? t.getAmount() > 0 : t.getAmount() < 0))
                sum += t.getAmount();
        }
        return sum;
    }

    // ==================== FxStatementsService ====================

    /**
     * The forex statement of the days from one to the other, as the client builds it: back from the
     * balances at the end of the last day (its dollars; the stand-in keeps no other currencies),
     * undoing each move of the cash in the days, newest first. The forex account shares the own cash
     * of its account (not the futures account's), so each move of it is money moved into (funding)
     * or out of (withdrawal) the forex account, described as the account's history describes it.
     * The cash side of a trade of a currency pair is a trade (an opening one moves no cash) or a
     * close (the profit or loss it realized, which the client counts as unrealized until realized):
     * a P/L realization the moment after settles it into the cash, as the stand-in does.
     */
    public FxStatementsInitialData getFxStatementsInitialData(AccountVersion account, int from, int to)
        throws AccountNotFoundException
    {
        AccountBook book = forexBook(account.getAccountKey());
        double cash = 0;
        List<FxBalanceCorrection> corrections = new ArrayList<>();
        for (Transfer t : book.getTransfers()) {
            int day = InstrumentUtil.convertTimeToDayId(t.getTime());
            if (day > to || !t.getInstrument().isCurrency() || book.isFuturesCash(t))
                continue;
            cash += t.getAmount();
            Boolean close = book.isForexClose(t);
            if (day < from || close == null && t.getAmount() == 0)
                continue;
            FxBalanceCorrection.Builder correction = FxBalanceCorrection.Builder.newBuilder().setTime(t.getTime())
                .setTicketId(t.getTicketId()).setAmount(t.getAmount()).setRate(1.0).setCurrency(Currency.FX_USD)
                .setType(close != null ? close ? FxStatementType.CLOSE : FxStatementType.TRADE
                    : t.getAmount() > 0 ? FxStatementType.FUNDING : FxStatementType.WITHDRAWAL)
                .setSettlementDayId(day).setDescription(t.getDescription()).setSortedId(t.getTransferId());
            corrections.add(correction.build());
            if (close != null && t.getAmount() != 0)
                corrections.add(correction.setTime(t.getTime() + 1).setType(FxStatementType.PL_REALIZATION).build());
        }
        corrections.sort(FxBalanceCorrection.REVERSE_COMPARATOR);
        List<FxStatementBalance> balances = new ArrayList<>();
        balances.add(new FxStatementBalance(Currency.FX_USD, cash, cash, 0, 0, 0, 0));
        return new FxStatementsInitialData(from, to, InstrumentUtil.convertTimeToDayId(System.currentTimeMillis()),
            com.fenvetro.tos.util.TimeDef.SERVER.getTimeZone().getID(), 0, corrections, balances);
    }

    public FxStatementsInitialData getNgOmsFxStatementsInitialData(AccountVersion account, int from, int to)
        throws AccountNotFoundException
    {
        return getFxStatementsInitialData(account, from, to);
    }

    /**
     * The caller's account of the key, which has a forex account.
     */
    private AccountBook forexBook(AccountKey key) throws AccountNotFoundException {
        AccountBook book = server.getAccounts().find(key, server.getSessions().current().user);
        if (book.getData().forexAccount == null || book.getData().forexAccount.isEmpty())
            throw new AccountNotFoundException("Account " + book.getCode() + " has no forex account");
        return book;
    }
}
