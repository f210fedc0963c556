/*
 * Constant heat map sizing: a 0.3f watch list separator for header symbols and a 0.1f block
 * separator between watch lists.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeatMapSizeScheme;

public class HeatMapSizeSchemeImpl implements HeatMapSizeScheme {

    @Override
    public float getWatchListSeparator() {
        return 0.3f;
    }

    @Override
    public float getBlockSeparator() {
        return 0.1f;
    }
}
