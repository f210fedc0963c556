/*
 * Maps shared configuration types to the layout types of their grids, and back again. A static
 * block fills two enum maps with nine pairs through one helper, so each pair is entered in both
 * directions. The two lookups are plain map reads.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.util.EnumMap;
import java.util.Map;

public class SharedConfigTypeHelper {

    private static final Map<LayoutType, SharedConfigType> LAYOUT_TO_SHARED_CONFIG_TYPE = new EnumMap<LayoutType, SharedConfigType>(LayoutType.class);
    private static final Map<SharedConfigType, LayoutType> SHARED_CONFIG_TO_LAYOUT_TYPE = new EnumMap<SharedConfigType, LayoutType>(SharedConfigType.class);

    static {
        assign(SharedConfigType.GRID_IN_ALL_PRODUCTS, LayoutType.ALL_PRODUCTS);
        assign(SharedConfigType.GRID_IN_SIMULATED_TRADES, LayoutType.ADD_SIMULATED_TRADES);
        assign(SharedConfigType.GRID_IN_ALERTS, LayoutType.ALERTS);
        assign(SharedConfigType.GRID_IN_FOREX_TRADER, LayoutType.FOREX_TRADER);
        assign(SharedConfigType.GRID_IN_FUTURES_TRADER, LayoutType.FUTURES_TRADER);
        assign(SharedConfigType.GRID_IN_ACTIVE_TRADER, LayoutType.ACTIVE_TRADER);
        assign(SharedConfigType.GRID_IN_PAIRS_TRADER, LayoutType.PAIR_TRADER);
        assign(SharedConfigType.GRID_IN_CHARTS, LayoutType.CHARTS);
        assign(SharedConfigType.FLEXIBLE_GRID, LayoutType.FLEXIBLE_GRID);
    }

    private SharedConfigTypeHelper() {
    }

    /**
     * Writes one pair into both maps so that they stay inverse. Assigning a type that is already
     * present would overwrite its entry in one map while the old partner's entry stays behind in
     * the other.
     */
    private static void assign(SharedConfigType sharedConfigType, LayoutType layoutType) {
        LAYOUT_TO_SHARED_CONFIG_TYPE.put(layoutType, sharedConfigType);
        SHARED_CONFIG_TO_LAYOUT_TYPE.put(sharedConfigType, layoutType);
    }

    public static SharedConfigType getSharedConfigType(LayoutType layoutType) {
        return LAYOUT_TO_SHARED_CONFIG_TYPE.get(layoutType);
    }

    /**
     * Returns null for a shared config type outside the nine pairs. For example,
     * GRID_IN_PAIRS_TRADER gives PAIR_TRADER, and getSharedConfigType(PAIR_TRADER) gives it back.
     */
    public static LayoutType getLayoutType(SharedConfigType sharedConfigType) {
        return SHARED_CONFIG_TO_LAYOUT_TYPE.get(sharedConfigType);
    }

}
