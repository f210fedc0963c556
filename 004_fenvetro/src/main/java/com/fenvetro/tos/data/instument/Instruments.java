/*
 * A read-only, iterable group of Instrument objects with list, size and stream access.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.tos.data.Instrument;

import java.util.List;
import java.util.stream.Stream;

public interface Instruments extends Iterable<Instrument> {

    List<Instrument> getInstruments();

    int size();

    boolean isEmpty();
    
    Stream<Instrument> stream();
}
