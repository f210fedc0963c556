package com.fenvetro.tos.ui.user.centrals.quotes;

/**
 * Provides a single instance of full quote entity
 */
public interface FullQuoteEntitySupplier {

    /**
     * legIndex selects the leg; the no-argument form returns leg 0.
     */
    FullQuoteEntity getFullQuoteEntity(int legIndex);

    default FullQuoteEntity getFullQuoteEntity() {
        return getFullQuoteEntity(0);
    }
}
