/*
 * Wraps instruments as a read-only, ordered Instruments view. The public constructors copy the
 * input into a new list sorted with ROOT_ATTR_COMPARATOR, while fromOrdered keeps the caller's
 * list in the order given. Every query method delegates to the one stored list.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentComparators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class RootOrderedInstruments implements Instruments {
    private static final Logging log = Logging.getLogging(RootOrderedInstruments.class);

    private final List<Instrument> instruments;

    public RootOrderedInstruments(Instruments instruments) {
        this(sort(instruments.getInstruments()));
    }

    public RootOrderedInstruments(Collection<Instrument> instruments) {
        this(sort(instruments));
    }

    private RootOrderedInstruments(List<Instrument> ordered)  {
        if (!ordered.isEmpty() && ordered.get(0).isOption()) {
            sort(ordered);
        }
        // Collections.unmodifiableList wraps without copying, so for fromOrdered, later changes
        // the caller makes to its list show through this view.
        this.instruments = Collections.unmodifiableList(ordered);
    }

    /**
     * The caller is responsible for the order; the list is not reordered by the comparator here.
     */
    public static RootOrderedInstruments fromOrdered(List<Instrument> ordered) {
        return new RootOrderedInstruments(ordered);
    }

    @Override
    public List<Instrument> getInstruments() {
        return instruments;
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
    public Stream<Instrument> stream() {
        return instruments.stream();
    }

    @Override
    public Iterator<Instrument> iterator() {
        return instruments.iterator();
    }

    @Override
    public String toString() {
        return "RootOrderedInstruments{" +
            instruments +
            '}';
    }


    /**
     * Always returns a new mutable ArrayList; with fewer than two elements there is nothing to
     * order, so the comparator is skipped.
     */
    private static List<Instrument> sort(@NotNull Collection<Instrument> unsorted) {
        if (unsorted.size() < 2) {
            return new ArrayList<>(unsorted);
        }

        List<Instrument> instruments = new ArrayList<>(unsorted);
        instruments.sort(InstrumentComparators.ROOT_ATTR_COMPARATOR);
        return instruments;
    }


    private static String collectCurrentStackTrace() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        return Arrays.stream(stackTrace)
            .map(StackTraceElement::toString)
            .collect(Collectors.joining("\n"));
    }

}
