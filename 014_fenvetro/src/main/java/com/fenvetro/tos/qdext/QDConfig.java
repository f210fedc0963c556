package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;

/**
 * Common interface for configurations of QD components.
 * <p>It also simplifies creation of components by passing
 * complete configuration with one argument.
 */
public interface QDConfig {

    /**
     * Each getter returns one part of the configuration, so components can take one argument.
     */
    public DataScheme getScheme();

    public QDStream getStream();

    public QDTicker getTicker();

    public QDHistory getHistory();

    public QDTicker getDelayedTicker();

}
