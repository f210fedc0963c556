/*
 * Holds an instrument's beta, yesterday, current, bid and ask prices as longs in WideDecimal form,
 * plus an optional GreekSet, with double accessors that convert through WideDecimal. Values are
 * copied wholesale by copyValues or merged by fillValues, which skips empty source fields.
 * Serialization first writes a compact bit flag, built by calculateExternalFlag, that tells
 * readExternal which optional parts follow, so the write and read sequences must keep the same
 * field order. Equality and hashing use the numeric fields but not the greeks.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.io.IOUtil;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.util.WideDecimal;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.jetbrains.annotations.NotNull;

/**
 * No constructor is declared, so the implicit public no-argument one exists, which Externalizable
 * deserialization needs before it calls readExternal.
 */
public class PricesAndGreeks implements Externalizable {
    private static final long serialVersionUID = -7206741405452345413L;

    /**
     * The mask of beta bit.
     */
    private static final int EXT_BETA = 0x02;

    /**
     * The mask of greeks flags.
     */
    private static final int EXT_GREEKS_MASK = 0xC0;

    /**
     * The flag to specify there are no greeks.
     */
    private static final int EXT_GREEKS_NULL = 0x00;

    /**
     * The flag to specify greeks are zeros.
     */
    private static final int EXT_GREEKS_ZERO = 0x40;

    /**
     * The flag to specify greeks are for a stock (usual-asset).
     */
    private static final int EXT_GREEKS_STOCK = 0x80;

    /**
     * The flag to specify that there are some other kinds of greeks.
     */
    private static final int EXT_GREEKS_ANY = 0xC0;

    /**
     * The mask of the futures day id bit.
     */
    private static final int EXT_FUTURES_DAY_ID = 0x10;

    /**
     * The beta.
     */
    private long betaDecimal;

    /**
     * The yesterday price.
     */
    private long yesterdayPriceDecimal;

    /**
     * The futures day id of yesterday day.
     */
    private int futuresYesterdayDayId;

    /**
     * The price.
     */
    private long priceDecimal;

    /**
     * The greeks.
     */
    private GreekSet greeks;

    /**
     * The bid price.
     */
    private long bidPriceDecimal;

    /**
     * The ask price.
     */
    private long askPriceDecimal;

    /**
     * Overwrites every field from source; greeks get a fresh GreekSet from copyGreeks so later
     * changes to source's set do not reach this object, and a null set stays null.
     */
    public void copyValues(PricesAndGreeks source) {
        this.betaDecimal = source.betaDecimal;
        this.yesterdayPriceDecimal = source.yesterdayPriceDecimal;
        this.futuresYesterdayDayId = source.futuresYesterdayDayId;
        this.priceDecimal = source.priceDecimal;
        this.greeks = source.greeks == null ? null : copyGreeks(source.greeks);
        this.bidPriceDecimal = source.bidPriceDecimal;
        this.askPriceDecimal = source.askPriceDecimal;
    }

    /**
     * Builds a new GreekSet through its five-argument constructor in the order delta, gamma,
     * theta, rho, vega; the caller must pass a non-null set.
     */
    private static GreekSet copyGreeks(@NotNull GreekSet source) {
        return new GreekSet(
                source.getDelta(),
                source.getGamma(),
                source.getTheta(),
                source.getRho(),
                source.getVega());
    }

    /**
     * Merges rather than copies: beta is always overwritten, even with a NaN value, while prices
     * and greeks are taken only when other has them. For example, if other has price 0 and bid 5,
     * this keeps its own price and takes bid 5. Greeks are taken by reference, so both objects
     * then share one GreekSet.
     */
    public void fillValues(PricesAndGreeks other) {
        betaDecimal = other.betaDecimal;
        // Yesterday price and its futures day id move together, keyed only on the price being
        // nonzero, so a nonzero day id with a zero price is not copied.
        if (other.yesterdayPriceDecimal != 0L) {
            yesterdayPriceDecimal = other.yesterdayPriceDecimal;
            futuresYesterdayDayId = other.futuresYesterdayDayId;
        }
        if (other.priceDecimal != 0L) {
            priceDecimal = other.priceDecimal;
        }
        if (other.greeks != null) {
            greeks = other.greeks;
        }
        if (other.bidPriceDecimal != 0L) {
            bidPriceDecimal = other.bidPriceDecimal;
        }
        if (other.askPriceDecimal != 0L) {
            askPriceDecimal = other.askPriceDecimal;
        }
    }

    public double getBeta() {
        return WideDecimal.toDouble(betaDecimal);
    }

    public long getBetaDecimal() {
        return betaDecimal;
    }

    public void setBeta(double beta) {
        betaDecimal = WideDecimal.composeWide(beta);
    }

    public void setBetaDecimal(long betaDecimal) {
        this.betaDecimal = betaDecimal;
    }

    public double getYesterdayPrice() {
        return WideDecimal.toDouble(yesterdayPriceDecimal);
    }

    public long getYesterdayPriceDecimal() {
        return yesterdayPriceDecimal;
    }

    public void setYesterdayPrice(double yesterdayPrice) {
        yesterdayPriceDecimal = WideDecimal.composeWide(yesterdayPrice);
    }

    public void setYesterdayPriceDecimal(long yesterdayPriceDecimal) {
        this.yesterdayPriceDecimal = yesterdayPriceDecimal;
    }

    public int getFuturesYesterdayDayId() {
        return futuresYesterdayDayId;
    }

    public void setFuturesYesterdayDayId(int futuresYesterdayDayId) {
        this.futuresYesterdayDayId = futuresYesterdayDayId;
    }

    public double getPrice() {
        return WideDecimal.toDouble(priceDecimal);
    }

    public long getPriceDecimal() {
        return priceDecimal;
    }

    public void setPrice(double price) {
        priceDecimal = WideDecimal.composeWide(price);
    }

    public void setPriceDecimal(long priceDecimal) {
        this.priceDecimal = priceDecimal;
    }

    public GreekSet getGreeks() {
        return greeks;
    }

    public void setGreeks(GreekSet greeks) {
        this.greeks = greeks;
    }

    public double getBidPrice() {
        return WideDecimal.toDouble(bidPriceDecimal);
    }

    public long getBidPriceDecimal() {
        return bidPriceDecimal;
    }

    public void setBidPrice(double bidPrice) {
        bidPriceDecimal = WideDecimal.composeWide(bidPrice);
    }

    public void setBidPriceDecimal(long bidPriceDecimal) {
        this.bidPriceDecimal = bidPriceDecimal;
    }

    public double getAskPrice() {
        return WideDecimal.toDouble(askPriceDecimal);
    }

    public long getAskPriceDecimal() {
        return askPriceDecimal;
    }

    public void setAskPrice(double askPrice) {
        askPriceDecimal = WideDecimal.composeWide(askPrice);
    }

    public void setAskPriceDecimal(long askPriceDecimal) {
        this.askPriceDecimal = askPriceDecimal;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The flag goes first so the reader knows whether beta, greek floats and the day id
        // follow.
        int extFlag = calculateExternalFlag();
        IOUtil.writeCompactInt(out, extFlag);
        if ((extFlag & EXT_BETA) != 0) {
            // Written only when beta is not NaN; if the bit is clear, readExternal sets beta to
            // NaN.
            IOUtil.writeCompactLong(out, betaDecimal);
        }
        // Only the general case writes a payload, five floats; the zero and stock cases are fully
        // described by the flag. The cast to float narrows each double.
        if ((extFlag & EXT_GREEKS_MASK) == EXT_GREEKS_ANY) {
            out.writeFloat((float) greeks.getDelta());
            out.writeFloat((float) greeks.getGamma());
            out.writeFloat((float) greeks.getTheta());
            out.writeFloat((float) greeks.getRho());
            out.writeFloat((float) greeks.getVega());
        }
        // These four prices are always written, in this order, and readExternal reads them back in
        // the same order.
        IOUtil.writeCompactLong(out, yesterdayPriceDecimal);
        IOUtil.writeCompactLong(out, priceDecimal);
        IOUtil.writeCompactLong(out, bidPriceDecimal);
        IOUtil.writeCompactLong(out, askPriceDecimal);
        if ((extFlag & EXT_FUTURES_DAY_ID) != 0) {
            // Written as an offset from 15000, for example day id 15020 is written as 20 and read
            // back as 15020.
            IOUtil.writeCompactInt(out, futuresYesterdayDayId - 15000);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int extFlag = IOUtil.readCompactInt(in);
        if ((extFlag & EXT_BETA) != 0) {
            betaDecimal = IOUtil.readCompactLong(in);
        } else {
            // A missing beta goes through setBeta so the stored long is whatever composeWide gives
            // for NaN, matching the NaN test calculateExternalFlag uses on write.
            setBeta(Double.NaN);
        }
        if ((extFlag & EXT_GREEKS_MASK) != EXT_GREEKS_NULL) {
            greeks = new GreekSet();
            // The stock flag restores only delta 1.0; for the zero flag a fresh GreekSet is
            // created and nothing is read from the stream.
            if ((extFlag & EXT_GREEKS_MASK) == EXT_GREEKS_STOCK) {
                greeks.setDelta(1.0);
            } else if ((extFlag & EXT_GREEKS_MASK) == EXT_GREEKS_ANY) {
                greeks.setDelta(in.readFloat());
                greeks.setGamma(in.readFloat());
                greeks.setTheta(in.readFloat());
                greeks.setRho(in.readFloat());
                greeks.setVega(in.readFloat());
            }
        }
        yesterdayPriceDecimal = IOUtil.readCompactLong(in);
        priceDecimal = IOUtil.readCompactLong(in);
        bidPriceDecimal = IOUtil.readCompactLong(in);
        askPriceDecimal = IOUtil.readCompactLong(in);
        if ((extFlag & EXT_FUTURES_DAY_ID) != 0) {
            futuresYesterdayDayId = IOUtil.readCompactInt(in) + 15000;
        }
    }

    /**
     * Example: beta not NaN (0x02), greeks with delta 1.0 and the rest zero (0x80) and a nonzero
     * day id (0x10) give 0x92.
     */
    private int calculateExternalFlag() {
        int extFlag = 0;
        if (!WideDecimal.isNaN(betaDecimal)) {
            extFlag |= EXT_BETA;
        }
        if (this.greeks == null) {
            // OR with 0x00 changes nothing; a null greek set just leaves both greek bits clear.
            extFlag |= EXT_GREEKS_NULL;
        } else {
            // The compact forms apply only when gamma, theta, rho and vega are exactly zero and
            // delta is exactly 0.0 or 1.0; a delta of 0.5 falls to the general case.
            if ((greeks.getDelta() == 0.0 || greeks.getDelta() == 1.0) &&
                    greeks.getGamma() == 0.0 &&
                    greeks.getTheta() == 0.0 &&
                    greeks.getRho() == 0.0 &&
                    greeks.getVega() == 0.0) {

                extFlag |= greeks.getDelta() == 0.0 ? EXT_GREEKS_ZERO : EXT_GREEKS_STOCK;
            } else {
                extFlag |= EXT_GREEKS_ANY;
            }
        }
        // A day id of 0 is not written at all.
        if (futuresYesterdayDayId != 0) {
            extFlag |= EXT_FUTURES_DAY_ID;
        }
        return extFlag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PricesAndGreeks that = (PricesAndGreeks)o;

        // Greeks are not compared, so two objects differing only in greeks are equal.
        return betaDecimal == that.betaDecimal &&
                yesterdayPriceDecimal == that.yesterdayPriceDecimal &&
                futuresYesterdayDayId == that.futuresYesterdayDayId &&
                priceDecimal == that.priceDecimal &&
                bidPriceDecimal == that.bidPriceDecimal &&
                askPriceDecimal == that.askPriceDecimal;
    }

    @Override
    public int hashCode() {
        // Greeks are left out, matching equals.
        int result = (int)(betaDecimal ^ (betaDecimal >>> 32));
        result = 31 * result + (int)(yesterdayPriceDecimal ^ (yesterdayPriceDecimal >>> 32));
        result = 31 * result + futuresYesterdayDayId;
        result = 31 * result + (int)(priceDecimal ^ (priceDecimal >>> 32));
        result = 31 * result + (int)(bidPriceDecimal ^ (bidPriceDecimal >>> 32));
        result = 31 * result + (int)(askPriceDecimal ^ (askPriceDecimal >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Prints the raw long decimal values, not their double conversions.
        return "PricesAndGreeks{" +
            "beta=" + betaDecimal +
            ", yesterdayPrice=" + yesterdayPriceDecimal +
            ", futuresYesterdayDayId=" + futuresYesterdayDayId +
            ", price=" + priceDecimal +
            ", bidPrice=" + bidPriceDecimal +
            ", askPrice=" + askPriceDecimal +
            ", greeks=" + greeks +
            '}';
    }
}
