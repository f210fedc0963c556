package com.fenvetro.qd;

/**
 * A collector of the {@link QDContract#STREAM stream} kind.
 */
public interface QDStream extends QDCollector {
    /**
     * Sets whether an agent subscribed to the wildcard symbol of a record takes the records of
     * every symbol of it.
     */
    void setEnableWildcards(boolean enableWildcards);
}
