/*
 * Carries a dividend corporate action: an amount, the announced, record, payable and ex-dividend
 * dates, and a payment frequency. The ex-dividend date also serves as the base class's time. addTo
 * stores each date as its Timing.CST day, and createFrom rebuilds dates with getTimeWithOffset, so
 * a date read back is its day's start plus eight hours rather than the original timestamp. Cursors
 * flagged REMOVE_EVENT produce a shell holding only symbol and ex-dividend time. Frequency maps
 * stored ids and names to a payment cadence, and a missing one becomes UNKNOWN.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.util.Timing;

import java.util.HashMap;
import java.util.Map;

public final class DividendData extends CorporateAction {

    private static final long serialVersionUID = -4164414759920605381L;

    /**
     * Holds NaN in removal shells, which have no amount.
     */
    private final double amount;

    private final long announcedDate; // @see getTimeWithOffset
    private final long recordDate;    // @see getTimeWithOffset
    private final long payableDate;   // @see getTimeWithOffset
    private final long exDividendDate;// @see getTimeWithOffset

    private final Frequency frequency;

    public DividendData(String symbol, double amount, long announcedDate, long recordDate, long payableDate,
        long exDividendDate, String companyName, String website, Status status)
    {
        // Frequency defaults to UNKNOWN through this constructor.
        this(symbol, amount, announcedDate, recordDate, payableDate, exDividendDate, companyName, website, status,
            Frequency.UNKNOWN);
    }

    public DividendData(String symbol, double amount, long announcedDate, long recordDate, long payableDate,
        long exDividendDate, String companyName, String website, Status status, Frequency frequency)
    {
        // The ex-dividend date becomes the base time, so base equality, hashing and the record's
        // time field all follow it.
        super(symbol, exDividendDate, companyName, website, status);

        this.amount = amount;
        this.announcedDate = announcedDate;
        this.exDividendDate = exDividendDate;
        this.payableDate = payableDate;
        this.recordDate = recordDate;
        // A null frequency, including an unmatched Frequency.getById lookup, becomes UNKNOWN.
        this.frequency = (frequency != null ? frequency : Frequency.UNKNOWN);
    }

    @Override
    public RecordCursor addTo(RecordBuffer buf, String curSymbol) {
        RecordCursor cur = super.addTo(buf, curSymbol);

        DividendHistoryRecord rec = getRecord();
        rec.setAmount(cur, amount);
        // Each date is passed as the Timing.CST day containing it rather than as raw milliseconds.
        rec.setAnnouncedDate(cur, Timing.CST.getByTime(announcedDate));
        rec.setRecordDate(cur, Timing.CST.getByTime(recordDate));
        rec.setPayableDate(cur, Timing.CST.getByTime(payableDate));
        rec.setExDividendDate(cur, Timing.CST.getByTime(exDividendDate));
        rec.setWebsite(cur, getWebsite());
        // Frequency is stored as its numeric id, which Frequency.getById maps back on read.
        rec.setFrequency(cur, frequency.getId());

        return cur;
    }

    public static DividendData createFrom(RecordCursor cur) {
        if (!(cur.getRecord() instanceof DividendHistoryRecord)) {
            throw new IllegalArgumentException("Illegal record type: " + cur.getRecord());
        }
        return createFrom((DividendHistoryRecord) cur.getRecord(), cur);
    }

    public static DividendData createFrom(DividendHistoryRecord rec, RecordCursor cur) {
        if (EventFlag.REMOVE_EVENT.in(cur.getEventFlags())) {
            return createRemoved(rec, cur);
        }

        // Dates are rebuilt as day start plus TIME_OFFSET; for example, a record date whose day
        // begins at T becomes T + 28800000, and a day with id -1 gives 0. The ex-dividend date
        // comes from the record's time field, which the base addTo filled from getTime().
        return new DividendData(CorporateAction.getSymbolForAction(rec, cur), rec.getAmount(cur),
            CorporateAction.getTimeWithOffset(rec.getAnnouncedDate(cur)),
            CorporateAction.getTimeWithOffset(rec.getRecordDate(cur)),
            CorporateAction.getTimeWithOffset(rec.getPayableDate(cur)),
            CorporateAction.getTimeWithOffset(rec.getTime(cur)), rec.getCompanyName(cur),
            rec.getWebsite(cur), CorporateAction.Status.getById(rec.getStatus(cur)),
            Frequency.getById(rec.getFrequency(cur)));
    }

    private static DividendData createRemoved(DividendHistoryRecord rec, RecordCursor cur) {
        //symbol is necessary
        long time = CorporateAction.getTimeWithOffset(rec.getTime(cur));
        String symbol = CorporateAction.getSymbolForAction(rec, cur);

        // NaN amount and zero dates stand for the absent payload; this constructor sets frequency
        // to UNKNOWN and the base sets status to ACTUAL. The time goes through getTimeWithOffset
        // just as in createFrom, so a shell and a full action read from the same time field carry
        // equal times.
        return new DividendData(symbol, Double.NaN, 0, 0, 0, time, null, null, null);
    }

    @Override
    public CorporateActionType getType() {
        return CorporateActionType.DIVIDEND;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        if (o == null || o.getClass() != getClass())
            return false;

        DividendData action = (DividendData) o;

        // exDividendDate is not compared here because super.equals already compares it as the base
        // time; amounts compare by bit pattern, so two NaN amounts count as equal.
        return announcedDate == action.announcedDate &&
            Double.doubleToLongBits(amount) == Double.doubleToLongBits(action.amount) &&
            payableDate == action.payableDate &&
            recordDate == action.recordDate &&
            frequency == action.frequency;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 37 * result + (int) (announcedDate ^ (announcedDate >>> 32));
        // Hashes the bit pattern, in step with the bit comparison in equals.
        long am = Double.doubleToLongBits(amount);
        result = 37 * result + (int) (am ^ (am >>> 32));
        result = 37 * result + (int) (payableDate ^ (payableDate >>> 32));
        result = 37 * result + (int) (recordDate ^ (recordDate >>> 32));
        result = 37 * result + frequency.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + " Amount: " + amount + " Announced date(CST): " + formatDateTime(announcedDate) +
            " Record date(CST): " + formatDateTime(recordDate) + " Payable date(CST): " + formatDateTime(payableDate) +
            " Ex dividend date(CST): " + formatDateTime(exDividendDate) +
            " Frequency: " + frequency.getName();
    }

    public double getAmount() {
        return amount;
    }

    public long getAnnouncedDate() {
        return announcedDate;
    }

    public long getExDividendDate() {
        return exDividendDate;
    }

    public long getPayableDate() {
        return payableDate;
    }

    public long getRecordDate() {
        return recordDate;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void accept(CorporateActionVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected DividendHistoryRecord getRecord() {
        return DividendHistoryRecord.getInstance();
    }

    public enum Frequency {
        UNKNOWN(0, "UNKNOWN"),
        SPECIAL(1, "SPECIAL"),
        MONTHLY(2, "MONTHLY"),
        QUARTERLY(3, "QUARTERLY"),
        SEMI_ANNUAL(4, "SEMI-ANNUAL"),
        ANNUAL(5, "ANNUAL");
        private final int id;
        private final String name;
        /**
         * Name-to-constant index, filled once in the static block after all constants exist.
         */
        private final static Map<String, Frequency> BY_NAME;
        static {
            BY_NAME = new HashMap<String, Frequency>();
            for (Frequency frequency : values()) {
                BY_NAME.put(frequency.getName(), frequency);
            }
        }

        Frequency(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Linear scan; an unknown id returns null, which the DividendData constructor turns into
         * UNKNOWN.
         */
        public static Frequency getById(int id) {
            for (Frequency frequency : values()) {
                if (frequency.getId() == id) {
                    return frequency;
                }
            }
            return null;
        }

        public static Frequency getByName(String name) {
            // Null returns null without a lookup; other names must match exactly, so "SEMI-ANNUAL"
            // finds SEMI_ANNUAL but "SEMI_ANNUAL" finds nothing.
            if (name == null) {
                return null;
            }
            return BY_NAME.getOrDefault(name, null);
        }
    }
}
