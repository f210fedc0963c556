/*
 * Declares a lookup of an Instrument by integer id that may throw InstrumentNotFoundException.
 */
package com.fenvetro.tos.utilities;

import com.fenvetro.tos.api.InstrumentNotFoundException;
import com.fenvetro.tos.data.Instrument;

public interface InstrumentResolverById {
    Instrument getInstrumentById(int id) throws InstrumentNotFoundException;
}
