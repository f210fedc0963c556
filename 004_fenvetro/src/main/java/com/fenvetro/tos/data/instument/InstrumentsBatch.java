/*
 * An iterable group of Instruments sets that can be serialized and that carries a data version
 * number.
 */
package com.fenvetro.tos.data.instument;

import java.io.IOException;
import java.util.List;
import java.util.stream.Stream;

public interface InstrumentsBatch extends Iterable<Instruments> {

    List<Instruments> getInstrumentLists();

    void serialize() throws IOException;

    int getDataVersion();

    int size();

    boolean isEmpty();

    Stream<Instruments> stream();
}
