// Stand-in for the chart engine (com.fenvetro.toschart): the kinds of data the host program provides to charts.
package com.fenvetro.toschart.facade.integration.pubsub;

public enum ValueType {
    TODAY_PL,
    DV,
    SERIES_VOLATILITY,
    ACTIVE_CONTRACT,
    FOREX_MIN_PRICE_INCREMENT,
    CONTRACT_CHANGES,
    SYMBOL_LOGO
}
