/*
 * Builds a subscription filter with an identity key function and a sorting check that always
 * accepts. It paints the filter before any symbols are set, then asks whether a symbol is
 * subscribed.
 */
package com.fenvetro.tos.ui.user.tables.subscriptionfilter;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.junit.jupiter.api.Test;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;

class TableSubscriptionsFilterTest {

    /**
     * A quote table painted before its symbols arrive paints normally and subscribes nothing yet.
     */
    @Test
    void aPaintBeforeTheSymbolsArriveDoesNothing() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TableSubscriptionsFilter<String> filter =
                new TableSubscriptionsFilter<>(new ContextDescriptor(), s -> s, sorting -> true);
            filter.onPaint();
            // No symbols are known yet, so even a common symbol is not subscribed, and the paint
            // before it must not have thrown.
            assertFalse(filter.shouldSubscribe("AAPL"));
        });
    }
}
