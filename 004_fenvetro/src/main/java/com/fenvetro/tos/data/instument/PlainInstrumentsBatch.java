/*
 * Wraps a list of Instruments and serializes it as one object, logging the list size and elapsed
 * time at info level on every write and read; serialize does nothing, and the data version is
 * fixed at 0.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.logging.Logging;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class PlainInstrumentsBatch implements InstrumentsBatch, Externalizable {
    private static final long serialVersionUID = 1121333718580658904L;
    private static final Logging log = Logging.getLogging(PlainInstrumentsBatch.class);

    private List<Instruments> instruments;

    /**
     * Needed for Externalizable deserialization; readExternal then replaces the empty list.
     */
    public PlainInstrumentsBatch() {
        this.instruments = Collections.emptyList();
    }

    public PlainInstrumentsBatch(List<Instruments> instruments) {
        // Wraps without copying, so later changes through the caller's list show through.
        this.instruments = Collections.unmodifiableList(instruments);
    }

    @Override
    public List<Instruments> getInstrumentLists() {
        return instruments;
    }

    @Override
    public void serialize() throws IOException {}

    @Override
    public int getDataVersion() {
        return 0;
    }

    @Override
    public int size() {
        return instruments.size();
    }

    @Override
    public boolean isEmpty() {
        return instruments.isEmpty();
    }

    @Override
    public Stream<Instruments> stream() {
        return instruments.stream();
    }

    @Override
    public Iterator<Instruments> iterator() {
        return instruments.iterator();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        long start = System.currentTimeMillis();
        // Elements that are Externalizable, such as PackedInstruments, write themselves through
        // their own writeExternal during this call.
        out.writeObject(instruments);
        long elapsedMillis = System.currentTimeMillis() - start;
        log.info(String.format("packed %d instrument lists in %d ms", instruments.size(), elapsedMillis));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        long start = System.currentTimeMillis();
        // Takes the deserialized list as it is, without wrapping it again.
        instruments = (List<Instruments>) in.readObject();
        long elapsedMillis = System.currentTimeMillis() - start;
        log.info(String.format("unpacked %d instrument lists in %d ms", instruments.size(), elapsedMillis));
    }

    @Override
    public String toString() {
        return "PlainInstrumentsBatch{[" + instruments.size() + "]}";
    }
}
