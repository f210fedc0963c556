/*
 * An instrument source that also resolves the instrument class of a symbol.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.InstrumentClass;

public interface InstrumentClassSource extends InstrumentSource {

    public InstrumentClass getInstrumentClass(String tosSymbol);
}
