package com.fenvetro.tos.data.forex.fxmap;

/**
 * The stock indexes of a currency's market center.
 */
public enum MarketCenterIndex {
    SNP_500,
    DOW_30
}
