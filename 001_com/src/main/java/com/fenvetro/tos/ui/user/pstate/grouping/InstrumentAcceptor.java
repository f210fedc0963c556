/*
 * Filters positions by instrument type for a context, with one acceptor per market kind stored
 * under its own property key.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public interface InstrumentAcceptor {

    PropertyKey<InstrumentAcceptor> EQUITIES = new PropertyKey<>(false);
    PropertyKey<InstrumentAcceptor> FUTURE = new PropertyKey<>(false);
    PropertyKey<InstrumentAcceptor> FOREX = new PropertyKey<>(false);

    boolean contains(InstrumentType type);

    boolean accept(ContextDescriptor cd, Position position);

    /**
     * The key must be bound on the context before its value is set there.
     */
    static void init(ContextDescriptor cd, PropertyKey<InstrumentAcceptor> key, InstrumentAcceptor instrumentAcceptor) {
        cd.bind(key);
        key.setValue(cd, instrumentAcceptor);
    }
}
