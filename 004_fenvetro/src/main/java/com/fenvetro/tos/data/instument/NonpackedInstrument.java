package com.fenvetro.tos.data.instument;

import com.fenvetro.tos.data.Instrument;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Instruments implementation that holds exactly one Instrument directly, with no packing. Only
 * that instrument is serialized; the one-element list view is transient, so getInstruments
 * rebuilds it lazily after deserialization, and stream and iterator go through getInstruments.
 */
public class NonpackedInstrument implements Instruments, Serializable {
    private static final long serialVersionUID = -2371467537772408665L;

    private Instrument instrument;
    /**
     * Null after deserialization or the no-arg constructor, which is why callers must use
     * getInstruments instead of reading this field.
     */
    private transient List<Instrument> instruments;

    /**
     * Keeps only the first element and ignores any others; an empty List throws
     * IndexOutOfBoundsException, and an empty non-List collection throws NoSuchElementException.
     */
    public NonpackedInstrument(Collection<Instrument> instruments) {
        if (instruments instanceof List) {
            this.instrument = ((List<Instrument>) instruments).get(0);
        } else {
            this.instrument = instruments.iterator().next();
        }
        this.instruments = Collections.singletonList(instrument);
    }

    public NonpackedInstrument(Instrument instrument) {
        this.instrument = instrument;
        this.instruments = Collections.singletonList(instrument);
    }

    /**
     * Leaves instrument null, so getInstruments returns a one-element list holding null.
     */
    public NonpackedInstrument() {}

    @Override
    public List<Instrument> getInstruments() {
        if (instruments == null) {
            instruments = Collections.singletonList(instrument);
        }
        return instruments;
    }

    @Override
    public int size() {
        // Always 1, even when the held instrument is null.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Stream<Instrument> stream() {
        return getInstruments().stream();
    }

    @Override
    public Iterator<Instrument> iterator() {
        return getInstruments().iterator();
    }
}
