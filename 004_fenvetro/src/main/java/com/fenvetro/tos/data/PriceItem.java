/*
 * Immutable price record for one instrument: a price with its type, optional bid and ask, and a
 * timestamp. The day-based constructor turns a day ID into that day's start time through the
 * server time definition, and getDayId maps the timestamp back, with zero meaning "no time" in
 * both directions. Ordering and the shared INDEXER both key on instrument ID alone, so items for
 * one instrument at different times compare as 0.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.PriceType;
import com.fenvetro.tos.util.CommonDateFormatters;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Indexer;
import com.fenvetro.util.NumberKeyIndexer;

import java.io.Serializable;

public class PriceItem implements Comparable<PriceItem>, Serializable {
    private static final long serialVersionUID = 3724575436993639510L;

    /**
     * This is NaN value that can be accessed all over the code.
     */
    public static final PriceItem NAN = new PriceItem(0, Double.NaN, PriceType.AUTOMATIC);

    /**
     * Shared indexer that keys price items by their instrument ID.
     */
    public static final Indexer<Long, PriceItem> INDEXER = new PriceItemIndexer();

    private final long time;
    private final int instrumentId;
    private final double price;
    private final double bid;
    private final double ask;
    private final PriceType type;

    public PriceItem(int instrumentId, double price, PriceType type) {
        // Delegates with day ID 0, so the time stays 0 and bid and ask are NaN.
        this(0, instrumentId, price, type);
    }

    public PriceItem(int dayId, int instrumentId, double price, PriceType type) {
        // A day ID of 0 skips the lookup and leaves time 0; bid and ask are NaN because these
        // constructors take only a single price.
        this(dayId != 0 ? TimeDef.SERVER.getById(dayId).day_start : 0, instrumentId,price, type, Double.NaN, Double.NaN);
    }

    public PriceItem(long time, int instrumentId, double price, PriceType type, double bid, double ask) {
        this.time = time;
        this.instrumentId = instrumentId;
        this.price = price;
        this.bid = bid;
        this.ask = ask;
        this.type = type;
    }

    public int getInstrumentId() {
        return instrumentId;
    }

    public double getPrice() {
        return price;
    }

    public PriceType getType() {
        return type;
    }

    public double getBid() {
        return bid;
    }

    public double getAsk() {
        return ask;
    }

    public long getTime() {
        return time;
    }

    public int getDayId() {
        // Inverse of the day-ID constructor: time 0 gives day 0 without a lookup, otherwise the
        // server time definition finds the day holding the timestamp.
        return time != 0 ? TimeDef.SERVER.getByTime(time).day_id : 0;
    }

    public boolean canSubstitute(PriceItem toBeSubstituted) {
        // The decision is made by the two price types; the argument must be non-null because its
        // type is read directly.
        return type.canSubstitute(toBeSubstituted.getType());
    }

    public int compareTo(PriceItem priceItem) {
        // Orders by instrument ID only; time, price, bid, ask and type are ignored.
        return Integer.compare(instrumentId, priceItem.instrumentId);
    }

    @Override
    public String toString() {
        return getInstrumentId() + " " + getPrice() + " " + type.charCode() + " " +
                CommonDateFormatters.formatDateTimeMsecs(time, TimeDef.SERVER.getTimeZone());
    }

    /** Checks is price item valid for usage in pricing. */
    public boolean isValidForPricing() {
        // A NaN price or an AUTOMATIC type rules the item out; the NAN constant fails on both
        // counts.
        return !Double.isNaN(getPrice()) && getType() != PriceType.AUTOMATIC;
    }

    private static final class PriceItemIndexer extends NumberKeyIndexer<PriceItem> implements Serializable {
        private static final long serialVersionUID = 0;

        public long getNumberKey(PriceItem value) {
            return value.getInstrumentId();
        }

        /**
         * Deserialization hands back the shared INDEXER rather than a new copy.
         */
        private Object readResolve() {
            return PriceItem.INDEXER;
        }
    }
}
