package com.fenvetro.tos.data;

/**
 * Common interface for entities that implement {@link SupportsDetachableInstrument}
 * and whose instrument dependencies can be cleared and restored.
 */
public interface SupportsRestorableDetachableInstrument extends SupportsDetachableInstrument {

    /**
     * Clears {@link Instrument} dependencies of <tt>this</tt> instance.
     */
    void clearInstrumentDependencies();

    /**
     * Restores {@link Instrument} dependencies for <tt>this</tt> instance.
     * @param restoredInstrument attaching {@link Instrument} object
     */
    void restoreInstrumentDependency(Instrument restoredInstrument);
}
