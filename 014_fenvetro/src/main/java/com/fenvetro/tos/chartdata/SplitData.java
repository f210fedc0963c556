/*
 * Immutable stock split event for one symbol that converts to and from a SplitHistoryRecord row.
 * addTo lets the superclass append the row, then stores the ratio, three dates reduced to CST
 * days, the ex-date as a raw long and the website. createFrom reads all four dates back through
 * getTimeWithOffset. A row flagged REMOVE_EVENT becomes a stub with a NaN ratio that keeps only
 * the symbol and time. The event time is the ex-date when it is nonzero, otherwise the split date.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.util.Timing;

public final class SplitData extends CorporateAction {
    private static final long serialVersionUID = -6364134276422967033L;

    /**
     * The ratio parts are kept as given, with no range check; removal stubs hold NaN in both.
     */
    private final double numerator;
    private final double denominator;
    private final long announcedDate;
    private final long recordDate;
    private final long splitDate;
    private final long splitExDate;

    /**
     * Without an ex-date, which is then stored as 0, the event time falls back to splitDate.
     */
    public SplitData(String symbol,  double numerator, double denominator, long announcedDate, long recordDate, long splitDate, String companyName, String website, Status status) {
        this(symbol, numerator, denominator, announcedDate, recordDate, splitDate, 0L, companyName, website, status);
    }

    public SplitData(String symbol,  double numerator, double denominator, long announcedDate, long recordDate, long splitDate, long splitExDate, String companyName,  String website, Status status) {
		super(symbol, getTime(splitDate, splitExDate), companyName, website, status);
		this.announcedDate = announcedDate;
		this.denominator = denominator;
		this.numerator = numerator;
        this.recordDate = recordDate;
        this.splitDate = splitDate;
        this.splitExDate = splitExDate;
	}

    private static long getTime(long splitDate, long splitExDate) {
        // Example: ex-date 0 and split date 500 give 500; ex-date 700 with the same split date
        // gives 700.
        return splitExDate != 0L ? splitExDate : splitDate;
    }

    private static SplitData createRemoved(SplitHistoryRecord rec, RecordCursor cur){
        String symbol = getSymbolForAction(rec, cur);
        // The record time goes into splitDate with an ex-date of 0, so getTime hands it to the
        // superclass as the event time.
        long time = getTimeWithOffset(rec.getTime(cur));
        return new SplitData(symbol, Double.NaN, Double.NaN, 0L, 0L, time, 0L, null, null, null);
    }

	@Override
	public RecordCursor addTo(RecordBuffer buf, String curSymbol) {
        RecordCursor cur = super.addTo(buf, curSymbol);
        SplitHistoryRecord rec = getRecord();
        rec.setNumerator(cur, numerator);
        rec.setDenominator(cur, denominator);
        // Only the CST day of these three dates is stored, so any time of day is dropped.
        rec.setAnnouncedDate(cur, Timing.CST.getByTime(announcedDate));
        rec.setRecordDate(cur, Timing.CST.getByTime(recordDate));
        rec.setSplitDate(cur, Timing.CST.getByTime(splitDate));
        rec.setSplitExDate(cur, splitExDate);
        rec.setWebsite(cur, getWebsite());
        return cur;
    }

    public static SplitData createFrom(RecordCursor cur) {
        if (!(cur.getRecord() instanceof SplitHistoryRecord))
            throw new IllegalArgumentException("Illegal record type: " + cur.getRecord());
        return createFrom((SplitHistoryRecord) cur.getRecord(), cur);
    }

    public static SplitData createFrom(SplitHistoryRecord rec, RecordCursor cur) {
        // A removal row skips the payload fields and yields the stub instead.
        if(EventFlag.REMOVE_EVENT.in(cur.getEventFlags()))
            return createRemoved(rec, cur);
        return new SplitData(getSymbolForAction(rec, cur),
            rec.getNumerator(cur),
            rec.getDenominator(cur),
            getTimeWithOffset(rec.getAnnouncedDate(cur)),
            getTimeWithOffset(rec.getRecordDate(cur)),
            getTimeWithOffset(rec.getSplitDate(cur)),
            getTimeWithOffset(rec.getSplitExDate(cur)),
            rec.getCompanyName(cur),
            rec.getWebsite(cur),
            Status.getById(rec.getStatus(cur)));
    }

    @Override
    public CorporateActionType getType() {
        return CorporateActionType.SPLIT;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        // Because the class is final, this rejects every other CorporateAction type;
        // doubleToLongBits below makes NaN ratios equal to each other.
        if (o.getClass() != getClass()) return false;
        SplitData action = (SplitData) o;
        return announcedDate == action.announcedDate
            && Double.doubleToLongBits(denominator) == Double.doubleToLongBits(action.denominator)
            && Double.doubleToLongBits(numerator) == Double.doubleToLongBits(action.numerator)
            && recordDate == action.recordDate
            && splitDate == action.splitDate
            && splitExDate == action.splitExDate;
    }

    @Override
    public int hashCode() {
        // Mixes in the six fields that equals compares, with multiplier 37 and bit patterns for
        // the doubles, so equal objects hash alike.
        int result = super.hashCode();
        result = 37 * result + (int) (announcedDate ^ (announcedDate >>> 32));
        long denom = Double.doubleToLongBits(denominator);
        result = 37 * result + (int) (denom ^ (denom >>> 32));
        long numer = Double.doubleToLongBits(numerator);
        result = 37 * result + (int) (numer ^ (numer >>> 32));
        result = 37 * result + (int) (recordDate ^ (recordDate >>> 32));
        result = 37 * result + (int) (splitDate ^ (splitDate >>> 32));
        result = 37 * result + (int) (splitExDate ^ (splitExDate >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + " Numerator: " + numerator + " Denominator: " + denominator + " Announced date(CST): "
            + formatDateTime(announcedDate) +
            " Record date(CST): " + formatDateTime(recordDate) + " Split date(CST): " + formatDateTime(splitDate) +
            " Split ex date(CST): " + formatDateTime(splitExDate);
    }

    public long getAnnouncedDate() {
		return announcedDate;
	}

	public double getDenominator() {
		return denominator;
	}

	public double getNumerator() {
		return numerator;
	}

    public long getRecordDate(){
        return recordDate;
    }

    public long getSplitDate(){
        return splitDate;
    }

    public long getSplitExDate() {
        return splitExDate;
    }

    @Override
    public void accept(CorporateActionVisitor visitor) {
        // The call resolves at compile time to the visitor method that accepts SplitData.
        visitor.visit(this);
    }

    @Override
    protected SplitHistoryRecord getRecord() {
        return SplitHistoryRecord.getInstance();
    }
}
