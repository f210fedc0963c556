/*
 * Two named choices for how a mark price is computed: legacy or arbitrage-free.
 */
package com.fenvetro.tos.enums;

public enum MarkPriceCalculationStrategy {

    LEGACY,
    ARBITRAGE_FREE
}
