/*
 * Returns routing lists sorted by one fixed display rank. Each of the three public methods passes
 * a different source collection to one shared copy-and-sort step, which uses the rank table built
 * at class load.
 */
package com.fenvetro.tos.data.util;

import com.fenvetro.tos.enums.Routing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class RoutingHelper {

    private RoutingHelper() {
    }

    public static List<Routing> getAllRoutings() {
        return getAndSortFromCollection(Arrays.asList(Routing.values()));
    }

    public static List<Routing> getAvailableRoutings() {
        return getAndSortFromCollection(Routing.getVisibleRoutings());
    }

    public static List<Routing> getManualRoutings() {
        return getAndSortFromCollection(Routing.getManualRoutings());
    }

    /**
     * Sorts a new ArrayList, so the source collection is never reordered. Collections.sort is
     * stable, so routings sharing the same rank keep their source order. nullsLast puts null
     * elements at the end; without it, comparingInt would look up a null key and fail on unboxing.
     */
    private static List<Routing> getAndSortFromCollection(Collection<Routing> routings) {
        List<Routing> routingList = new ArrayList<>(routings);
        Collections.sort(routingList, Comparator.nullsLast(Comparator.comparingInt(ROUTING_ORDER::get)));
        return routingList;
    }

    /**
     * First gives every routing Integer.MAX_VALUE, so routings not listed below sort after all
     * ranked ones and get never returns null for a non-null routing. Ranks then count up from 1
     * because of the pre-increment: MANUAL is 1, FOREX_LIQ is 2, CITADEL is 3. To rank a new
     * routing, insert its put at the wanted position.
     */
    private static final Map<Routing, Integer> ROUTING_ORDER = new EnumMap<>(Routing.class) {{
        for (Routing routing : Routing.values()) put(routing, Integer.MAX_VALUE);
        int ctr = 0;
        put(Routing.MANUAL, ++ctr);
        put(Routing.FOREX_LIQ, ++ctr);
        put(Routing.CITADEL, ++ctr);
        put(Routing.SIG, ++ctr);
        put(Routing.SIG2, ++ctr);
        put(Routing.SIG3, ++ctr);
        put(Routing.NOM, ++ctr);
        put(Routing.CITI, ++ctr);
        put(Routing.KNIGHT, ++ctr);
        put(Routing.NKNIGHT, ++ctr);
        put(Routing.NKNIGHT2, ++ctr);
        put(Routing.NKNIGHT3, ++ctr);
        put(Routing.MERRILL, ++ctr);
        put(Routing.MORGAN, ++ctr);
        put(Routing.CE, ++ctr);
        put(Routing.CE_FOMA, ++ctr);
        put(Routing.CE_FOMA2, ++ctr);
        put(Routing.EDGX, ++ctr);
        put(Routing.CITADEL_X, ++ctr);
        put(Routing.EDGX_FOMA, ++ctr);
        put(Routing.CITADEL_NMS, ++ctr);
        put(Routing.EDGA, ++ctr);
        put(Routing.CITADEL_OTC, ++ctr);
        put(Routing.EDGA_FOMA, ++ctr);
        put(Routing.CITADEL_A, ++ctr);
        put(Routing.CSTEWART, ++ctr);
        put(Routing.ARCA, ++ctr);
        put(Routing.CME, ++ctr);
        put(Routing.CME_A, ++ctr);
        put(Routing.NTEFUTURES, ++ctr);
        put(Routing.ICE, ++ctr);
        put(Routing.ICE_A, ++ctr);
        put(Routing.GHCO, ++ctr);
        put(Routing.CQG, ++ctr);
        put(Routing.CQG2, ++ctr);
        put(Routing.GFT, ++ctr);
        put(Routing.GAIN, ++ctr);
        put(Routing.FX360T, ++ctr);
        put(Routing.TP, ++ctr);
        put(Routing.PRIVATE, ++ctr);
        put(Routing.AUTOTRADE, ++ctr);
        put(Routing.STOCK_LOAN, ++ctr);
        put(Routing.MFUNDS, ++ctr);
        put(Routing.DEFAULT, ++ctr);
        put(Routing.GFTDEMO, ++ctr);
        put(Routing.CITADEL2, ++ctr);
    }};
}
