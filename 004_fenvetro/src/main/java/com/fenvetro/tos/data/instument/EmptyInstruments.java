/*
 * Shared, always-empty Instruments implementation whose methods all return empty results or zero.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.tos.data.Instrument;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class EmptyInstruments implements Instruments, Serializable {
    private static final long serialVersionUID = -8626528076225867211L;

    public static final EmptyInstruments INSTANCE = new EmptyInstruments();

    @Override
    public List<Instrument> getInstruments() {
        return Collections.emptyList();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public Stream<Instrument> stream() {
        return Stream.empty();
    }

    @Override
    @NotNull
    public Iterator<Instrument> iterator() {
        return Collections.emptyIterator();
    }

    /**
     * Deserialization yields the shared INSTANCE instead of a new object, so that INSTANCE stays
     * the only copy produced by serialization.
     */
    protected Object readResolve() throws ObjectStreamException {
        return INSTANCE;
    }
}
