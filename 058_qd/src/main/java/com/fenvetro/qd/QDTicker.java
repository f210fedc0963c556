package com.fenvetro.qd;

/**
 * A collector of the {@link QDContract#TICKER ticker} kind.
 */
public interface QDTicker extends QDCollector {
}
