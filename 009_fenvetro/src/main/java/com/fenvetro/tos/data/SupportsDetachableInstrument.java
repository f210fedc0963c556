package com.fenvetro.tos.data;

/**
 * Common interface for detachable
 * entities dependent on {@link Instrument}
 */
public interface SupportsDetachableInstrument {

    /**
     * Checks whether underlying instrument has been detached.
     * @return {@code true} if the instrument is detached
     */
    boolean isInstrumentDetached();

    /**
     * Gets the ID of the associated instrument.
     * @return instrument ID
     */
    int getInstrumentId();
}
