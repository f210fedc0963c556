package com.fenvetro.qd;

/**
 * A collector of the {@link QDContract#HISTORY history} kind.
 */
public interface QDHistory extends QDCollector {
}
