/*
 * Keeps one container per FullQuoteColoringMode and feeds values to both containers, so either
 * mode's coloring can be read at any time.
 */
package com.fenvetro.tos.ui.user.centrals.quotes.coloring;

import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;

import java.util.EnumMap;
import java.util.Map;

public class ColoringContainersManager {
    private final Map<FullQuoteColoringMode, FullQuoteColoringContainer> containersMap = new EnumMap<FullQuoteColoringMode, FullQuoteColoringContainer>(FullQuoteColoringMode.class);

    {
        FullQuoteColoringContainer classicContainer = new ClassicColoringContainer();
        containersMap.put(FullQuoteColoringMode.CLASSIC, classicContainer);
        containersMap.put(FullQuoteColoringMode.LOOSE_HIGHLIGHTING_ON_EQUALS,
                new LooseHighlightingColoringContainer(classicContainer));
    }

    public QuoteFieldColoring getColoring(FullQuoteColoring coloringIndex,
                                          FullQuoteColoringMode mode) {
        return containersMap.get(mode).getColoring(coloringIndex);
    }

    public void update(FullQuoteColoring coloringIndex, double value, boolean isNewQuote) {
        // classic container
        containersMap.get(FullQuoteColoringMode.CLASSIC).update(coloringIndex, value);
        // The classic container sees every value, but the loose container is updated only for new
        // quotes. For a new quote whose value equals the stored one, its tracked fields turn
        // NEUTRAL.
        if (isNewQuote) {
            // loose highlighting on equal container
            containersMap.get(FullQuoteColoringMode.LOOSE_HIGHLIGHTING_ON_EQUALS).update(coloringIndex, value);
        }
    }

    public void clear() {
        for (FullQuoteColoringContainer container : containersMap.values()) {
            container.clear();
        }
    }
}
