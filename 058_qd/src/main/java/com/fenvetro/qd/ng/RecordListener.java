package com.fenvetro.qd.ng;

import com.fenvetro.qd.DataProvider;

/**
 * Is told when a {@link RecordProvider} has records to retrieve.
 */
public interface RecordListener {
    void recordsAvailable(RecordProvider provider);

    /**
     * The older form of the notice, for listeners that are handed a {@link DataProvider}; it goes
     * to {@link #recordsAvailable} when the provider is a record provider.
     *
     * @deprecated use {@link #recordsAvailable}
     */
    @Deprecated
    default void processData(DataProvider provider) {
        if (provider instanceof RecordProvider)
            recordsAvailable((RecordProvider) provider);
    }
}
