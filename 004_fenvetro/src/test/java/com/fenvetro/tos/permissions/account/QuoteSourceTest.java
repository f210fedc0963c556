/*
 * Checks that the single-exchange quote source NYSE reports an empty collection of sub-sources.
 */
package com.fenvetro.tos.permissions.account;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class QuoteSourceTest {

    @Test
    void singleExchangeHasNoSubSources() {
        assertTrue(QuoteSource.NYSE.getSubSources().isEmpty());
    }
}
