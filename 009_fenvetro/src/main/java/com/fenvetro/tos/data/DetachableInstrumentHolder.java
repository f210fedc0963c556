/*
 * Holds an instrument together with its integer id, so the id stays readable while the instrument
 * reference is null. The reference is null after the int constructor or after setInstrument(null).
 * setInstrument rejects any non-null instrument whose id differs from the stored id, so a held
 * instrument always matches instrumentId.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class DetachableInstrumentHolder implements Serializable {

    private static final long serialVersionUID = -3122593684556537826L;

    @Nullable
    private Instrument instrument;
    private final int instrumentId;

    public DetachableInstrumentHolder(Instrument instrument) {
        this.instrument = instrument;
        this.instrumentId = instrument.getInstrumentId();
    }

    public DetachableInstrumentHolder(DetachableInstrumentHolder instrumentHolder) {
        this.instrument = instrumentHolder.instrument;
        this.instrumentId = instrumentHolder.instrumentId;
    }

    /**
     * Starts detached: instrument stays null until setInstrument supplies one with this id.
     */
    public DetachableInstrumentHolder(int instrumentId) {
        this.instrumentId = instrumentId;
    }

    @Nullable
    public Instrument getInstrument() {
        return instrument;
    }

    public int getInstrumentId() {
        return instrumentId;
    }

    public void setInstrument(Instrument instrument) {
        if (instrument != null && instrument.getInstrumentId() != instrumentId)
            throw new IllegalArgumentException("Unexpected instrument assignment. Expected instrument with id #" + instrumentId + ". Provided instrument: " + instrument);

        this.instrument = instrument;
    }

    public boolean isInstrumentDetached() {
        return instrument == null;
    }

    @Override
    public String toString() {
        // A detached holder prints as "#" plus its id, for example "#42".
        return instrument == null ? "#" + instrumentId : instrument.toString();
    }
}
