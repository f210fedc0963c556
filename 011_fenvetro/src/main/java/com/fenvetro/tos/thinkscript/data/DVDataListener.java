package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

/**
 * Receives $DV values pushed for a subscribed symbol.
 */
public interface DVDataListener {

    /**
     * Invoked when new $DV data event ready for eval
     * @param key symbol the update belongs to
     * @param value new value of $DV
     */
    void onDvUpdate(CompositeCandleSymbol key, double value);
}
