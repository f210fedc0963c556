package com.fenvetro.tos.thinkscript.runtime;

import java.util.Comparator;

/**
 * Orders chart entities by time, and entities of one time by symbol, an entity without a symbol
 * (a search key) first. Entities of one time and symbol are equal, so a sorted set keeps one
 * entity per symbol and time.
 */
public class ChartEntityComparator implements Comparator<ChartEntity> {
    public static final ChartEntityComparator INSTANCE = new ChartEntityComparator();

    private static final Comparator<String> SYMBOL_ORDER = Comparator.nullsFirst(Comparator.naturalOrder());

    private ChartEntityComparator() {
    }

    @Override
    public int compare(ChartEntity o1, ChartEntity o2) {
        int result = Long.compare(o1.getTime(), o2.getTime());
        return result != 0 ? result : SYMBOL_ORDER.compare(o1.getSymbol(), o2.getSymbol());
    }
}
