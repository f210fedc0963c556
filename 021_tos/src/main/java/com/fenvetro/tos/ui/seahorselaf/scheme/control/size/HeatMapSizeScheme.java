package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

/**
 * Block separator is a pixel thickness; the watch list separator has no stated unit.
 */
public interface HeatMapSizeScheme {

    /**
     * Returns vertical separator size for header symbols
     */
    float getWatchListSeparator();

    /**
     * Returns separator pixel thickness between watchlists(e.g. metals)
     */
    float getBlockSeparator();

}
