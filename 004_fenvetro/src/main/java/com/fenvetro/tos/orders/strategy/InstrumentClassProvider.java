package com.fenvetro.tos.orders.strategy;

import com.fenvetro.tos.api.InstrumentNotFoundException;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;

import java.util.List;

/**
 * Interface to ask any client for an {@code InstrumentClass} given an
 * instrument's symbol.
 */
public interface InstrumentClassProvider {
    /**
     * Returns an instance of {@link InstrumentClass} for the given symbol.
     * For strategy symbols, this will work as long as all instruments are of
     * the same instrument class.
     *
     * @param symbol        The strategy or instrument symbol.
     * @param checkBySymbol For more details please follow this link:
     *                      see {@link com.fenvetro.tos.api.v20.InstrumentInfoProvider#getInstrumentClass(String, boolean)}
     * @return Instrument class.
     * @throws InstrumentNotFoundException If the instrument class does not
     *         exist.
     */
    InstrumentClass getInstrumentClass(String symbol, boolean checkBySymbol) throws InstrumentNotFoundException;

    /**
     * Returns the list of {@link Instrument} for the given symbol.
     * For strategy symbols, this will work as long as all instruments are of
     * the same instrument class.
     *
     * @param symbol        The strategy or instrument symbol.
     * @param checkBySymbol For more details please follow this link:
     *                      see {@link com.fenvetro.tos.api.v20.InstrumentInfoProvider#getInstrumentList(String, boolean)}
     * @return List of instruments.
     * @throws InstrumentNotFoundException If the instrument does not
     *         exist.
     */
    List<Instrument> getInstrumentList(String symbol, boolean checkBySymbol) throws InstrumentNotFoundException;
}
