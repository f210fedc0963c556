/*
 * Base for corporate actions keyed by a symbol and a time, also holding company name, website and
 * status, with the record handling shared by all kinds. Subclasses name their record through
 * getRecord and their kind through getType. addTo adds a row to a RecordBuffer under an encoded
 * symbol. The static helpers read the symbol back from a cursor, test whether a row belongs to a
 * symbol through its sequence field, and turn a timestamp into its trading day's start plus an
 * offset. Instances are immutable once built.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.records.CorpActionHistoryRecord;
import com.fenvetro.util.Timing;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class CorporateAction implements SymbolTimeProvider, Serializable {

    private static final long serialVersionUID = 8043673990398576506L;
    protected static final long TIME_OFFSET = 28800000L; // 8 hours in milliseconds

    /**
     * Codec of the default scheme, used both when encoding symbols on write and when decoding them
     * on read, so both sides agree.
     */
    private static final SymbolCodec CODEC = QDFactory.getDefaultScheme().getCodec();
    private static final DateFormat SIMPLE_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final String symbol;
    private final long time;
    private final String companyName;
    private final String website;
    private final Status status;

    protected CorporateAction(String symbol, long time, String companyName, String website, Status status) {
        // Symbol is the one mandatory key: null or empty fails here, so removal shells must still
        // supply one.
        if (symbol == null || symbol.isEmpty()) {
            throw new IllegalArgumentException("Symbol can't be null or equal to empty string");
        }
        this.symbol = symbol;
        this.time = time;
        this.companyName = companyName;
        this.website = website;
        // A null status, including an unmatched Status.getById lookup, falls back to ACTUAL.
        this.status = (status != null ? status : Status.ACTUAL);
    }

    /**
     * Gives the int stored in a row's sequence field; when the codec returns 0, the string's
     * hashCode is used instead, so such symbols still get a value that depends on the string.
     */
    static int encodeSymbol(String symbol) {
        int encodedSymbol = getCodec().encode(symbol);
        return (encodedSymbol == 0 ? symbol.hashCode() : encodedSymbol);
    }

    /**
     * Compares encoded forms, so two different strings that encode alike, for example through a
     * hashCode collision on the fallback path, also match.
     */
    static boolean symbolMatches(String symbol, int encodedSymbol) {
        return encodeSymbol(symbol) == encodedSymbol;
    }

    public static boolean symbolMatches(CorpActionHistoryRecord record, RecordCursor cursor, String symbol) {
        return symbolMatches(symbol, record.getSequence(cursor));
    }

    public abstract CorporateActionType getType();

    /**
     * Ids are what rows store in the status field; getById and getByName return null when nothing
     * matches.
     */
    public enum Status {
        ACTUAL(0, "ACTUAL"),
        CANCELLED(1, "CANCELLED");

        private final int id;
        private final String name;

        Status(int id, String name) {
            this.name = name;
            this.id = id;
        }

        public int getID() {
            return id;
        }

        public static Status getByName(String name) {
            for (Status status : values()) {
                if (status.getName().equals(name)) {
                    return status;
                }
            }
            return null;
        }

        public static Status getById(int id) {
            for (Status status : values()) {
                if (status.getID() == id) {
                    return status;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Writes under the action's own symbol, so the extra symbol and sequence fields are not set.
     */
    public final RecordCursor addTo(RecordBuffer buf) {
        return addTo(buf, symbol);
    }

    public RecordCursor addTo(RecordBuffer buf, String curSymbol) {
        if (curSymbol == null) { throw new NullPointerException("curSymbol can't be null."); }
        CorpActionHistoryRecord rec = getRecord();
        // The row is keyed by the encoded curSymbol with the string passed alongside, so it can be
        // filed under a symbol other than the action's own.
        RecordCursor cur = buf.add(rec, getCodec().encode(curSymbol), curSymbol);
        rec.setTime(cur, getTime());
        rec.setStatus(cur, getStatus().getID());
        // When filed under another symbol, the real symbol and its encodeSymbol value are stored
        // so that getSymbolForAction and symbolMatches can recover it.
        if (!curSymbol.equals(symbol)) {
            rec.setSymbol(cur, symbol);
            rec.setSequence(cur, encodeSymbol(symbol));
        }
        rec.setCompanyName(cur, getCompanyName());
        return cur;
    }

    public abstract void accept(CorporateActionVisitor visitor);

    protected abstract CorpActionHistoryRecord getRecord();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CorporateAction that = (CorporateAction) o;

        if (time != that.time) {
            return false;
        }
        if (!symbol.equals(that.symbol)) {
            return false;
        }
        if (companyName != null ? !companyName.equals(that.companyName) : that.companyName != null) {
            return false;
        }
        if (website != null ? !website.equals(that.website) : that.website != null) {
            return false;
        }
        if (status != that.status) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = symbol.hashCode();
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (companyName != null ? companyName.hashCode() : 0);
        result = 31 * result + (website != null ? website.hashCode() : 0);
        result = 31 * result + status.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "\nSymbol: " + symbol + " Time: " + formatDateTime(time) + " Status: " + status +
            " Company name: " + companyName + " Website: " + website;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getTime() {
        return time;
    }

    public String getCompanyName() {
        return companyName;
    }

    public Status getStatus() {
        return status;
    }

    public String getWebsite() {
        return website;
    }

    public static SymbolCodec getCodec() {
        return CODEC;
    }

    protected static String formatDateTime(long time) {
        return SIMPLE_DATE_TIME_FORMAT.format(new Date(time));
    }

    protected static String getSymbolForAction(CorpActionHistoryRecord rec, RecordCursor cur) {
        String symbol = rec.getSymbol(cur);
        // A null stored symbol means the row's key carries the symbol, so the cursor's cipher and
        // symbol are decoded instead.
        return (symbol == null ? getCodec().decode(cur.getCipher(), cur.getSymbol()) : symbol);
    }

    /**
     * Maps a timestamp to its day through Timing.CST and returns that day's start plus
     * TIME_OFFSET; for example, a day starting at T gives T + 28800000.
     */
    public static long getTimeWithOffset(long dayTimestamp) {
        return getTimeWithOffset(Timing.CST.getByTime(dayTimestamp));
    }

    protected static long getTimeWithOffset(Timing.Day day) {
        // A day whose day_id is -1 yields 0 instead of an offset time.
        return day.day_id != -1 ? day.day_start + TIME_OFFSET : 0;
    }
}
