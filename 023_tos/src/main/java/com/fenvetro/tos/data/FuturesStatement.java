package com.fenvetro.tos.data;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.tda.InstrumentUtil;

/**
 * Class represents separate lines of futures-statements.
 */
public class FuturesStatement extends Statement {
    private static final long serialVersionUID = 1L;

    /**
     * Trade date (day start) of the statement.
     */
    protected long tradeDate;

    /**
     * True if this statement is complementary.
     */
    private boolean complementary;

    /**
     * Last transaction on account is complementary.
     */
    private boolean lastComplementary;

    /**
     * Leaves tradeDate at 0, so getTradeDate derives the date from time until one is set.
     */
    @SuppressWarnings("unused")
    public FuturesStatement() {
    }

    public FuturesStatement(Statement statement) {
        super(statement);
    }

    /**
     * Sets transaction time, trade day and trade date from the transfer when no time is set yet
     * or when the transfer has a time and a futures or futures option instrument.
     * @param tr transaction
     */
    @Override
    protected void addTimeInfo(Transfer tr) {
        // The first transfer with a time fills in an unset time. Later transfers overwrite it only
        // when they carry a time and a futures or futures option instrument, so the last such
        // transfer determines time, trade day and trade date.
        if (time <= 0 || (tr.getTime() > 0 && InstrumentUtil.isFuturesOrFuturesOption(tr.getInstrument()))) {
            time = tr.getTime();
            dayId = tr.getTradeDayId();
            tradeDate = TimeDef.SERVER.getById(tr.getTradeDayId()).day_start;
        }
    }

    /**
     * Sets trade date for transaction
     * @param tradeDate trade time
     */
    public void setTradeDate(long tradeDate) {
        this.tradeDate = tradeDate;
    }

    /**
     * True if last transaction on account is complementary.
     * @return true if last transaction on account is complementary
     */
    public boolean isLastComplementary() {
        return lastComplementary;
    }

    /**
     * Sets isLastComplementary flag for statement.
     * @param lastComplementary true if last transaction on account is complementary
     */
    public void setLastComplementary(boolean lastComplementary) {
        this.lastComplementary = lastComplementary;
    }

    /**
     * True if this statement is complementary.
     * @return true if this statement is complementary.
     */
    @Override
    public boolean isComplementary() {
        return complementary;
    }

    /**
     * Sets isComplementary flag for statement.
     * @param complementary true if this statement is complementary
     */
    public void setComplementary(boolean complementary) {
        this.complementary = complementary;
    }

    /**
     * Returns trade date from trade time (with time zeroing). If tradeDate was set it will be returned.
     * @return trade date from trade time
     */
    @Override
    public long getTradeDate() {
        // Zero means unset. An explicit trade date always takes precedence over one derived from
        // time.
        if (tradeDate == 0L) {
            return TimeDef.SERVER.getByTime(time).day_start;
        } else {
            return tradeDate;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FuturesStatement)) return false;
        if (!super.equals(o)) return false;
        FuturesStatement that = (FuturesStatement) o;
        // Compares the stored field, not getTradeDate, so a statement with tradeDate 0 differs
        // from one set explicitly to the same day. The complementary flags take no part in
        // equality.
        if (tradeDate != that.tradeDate) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes both halves of the long, matching the fields compared in equals.
        return 29 * super.hashCode() + (int)(tradeDate ^ (tradeDate >>> 32));
    }

    /**
     * Makes consistent order of statements in one day:
     * 1) FSC
     * 2) BAL
     * 3) FSWP with positive amount
     * 4) everything else
     */
    public static class FuturesStatementComparator extends Statement.CashStatementComparator {

        @Override
        protected int getTypePriority(String code, double amount) {
            if ("FSC".equals(code)) {
                return 1;
            } else if ("BAL".equals(code)) {
                return 2;
            } else if ("FSWP".equals(code) && TosMath.isPositive(amount)) {
                return 3;
            } else {
                return Integer.MAX_VALUE;
            }
        }
    }
}
