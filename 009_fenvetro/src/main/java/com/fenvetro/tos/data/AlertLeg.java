/*
 * Represents one leg of an alert: a quantity of an instrument, reached through a
 * DetachableInstrumentHolder, plus an index. The index is transient, so it is not serialized and a
 * deserialized leg reads 0. equals delegates to LEG_COMPARATOR through compareTo. hashCode
 * combines the holder's instrument id, the quantity bits and the index.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.io.Serializable;
import java.util.Objects;

@UsedByNGA
public class AlertLeg implements CompositeLeg, Comparable<AlertLeg>, Serializable {
    private static final long serialVersionUID = -8871069318820766491L;

    public static final int ID_UNDEFINED = 0;
    public static final AlertLeg[] EMPTY_LEGS = new AlertLeg[0];

    private DetachableInstrumentHolder instrumentHolder;

    private double quantity;
    private transient int index;

    public AlertLeg(Instrument instrument, double quantity, int index) {
        // A null instrument still gets a holder, built with ID_UNDEFINED, so getInstrumentId and
        // toString keep working.
        this.instrumentHolder = instrument == null ?
                new DetachableInstrumentHolder(ID_UNDEFINED) :
                new DetachableInstrumentHolder(instrument);

        this.quantity = quantity;
        this.index = index;
    }

    /**
     * Rejects a null instrument. The index is left at its default 0.
     */
    public AlertLeg(Instrument instrument, double quantity) {
        Objects.requireNonNull(instrument, "instrument");
        this.instrumentHolder = new DetachableInstrumentHolder(instrument);
        this.quantity = quantity;
    }

    public AlertLeg(CompositeLeg leg) {
        this(leg.getInstrument(), leg.getQuantity());
    }

    @Override
    public Instrument getInstrument() {
        return instrumentHolder.getInstrument();
    }

    @Override
    public DetachableInstrumentHolder getInstrumentHolder() {
        return instrumentHolder;
    }

    public void setInstrument(Instrument instrument) {
        Objects.requireNonNull(instrument, "instrument");
        // With the same instrument id, this updates the existing holder in place. With a different
        // id, it replaces the holder and leaves the old holder unchanged.
        if (instrument.getInstrumentId() == instrumentHolder.getInstrumentId()) {
            instrumentHolder.setInstrument(instrument);
        } else {
            instrumentHolder = new DetachableInstrumentHolder(instrument);
        }
    }

    @Override
    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @Override
    public int compareTo(AlertLeg o) {
        return LEG_COMPARATOR.compare(this, o);
    }

    @Override
    public boolean equals(Object that) {
        if (that == this) return true;
        if (!(that instanceof AlertLeg)) return false;
        return compareTo((AlertLeg) that) == 0;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(instrumentHolder.getInstrumentId());
        // Folds the 64 bits of the double into an int the same way Double.hashCode does, and then
        // mixes in the index with the usual factor 31.
        long temp = Double.doubleToLongBits(quantity);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + index;
        return result;
    }

    @Override
    public String toString() {
        return InstrumentFormatters.formatQuantity(quantity) + " " + instrumentHolder;
    }

    @Override
    public String getGuiName() {
        // Uses the same text as toString: the formatted quantity followed by the holder.
        return InstrumentFormatters.formatQuantity(quantity) + " " + instrumentHolder;
    }

    @Override
    public boolean isInstrumentDetached() {
        return instrumentHolder.isInstrumentDetached();
    }

    @Override
    public int getInstrumentId() {
        return instrumentHolder.getInstrumentId();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
