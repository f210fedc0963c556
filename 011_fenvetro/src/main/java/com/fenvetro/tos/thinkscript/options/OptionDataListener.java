/*
 * Callback that receives OptionParameters for a CompositeCandleSymbol; VOID is a listener whose
 * onUpdate does nothing, for callers that need a non-null listener.
 */
package com.fenvetro.tos.thinkscript.options;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.data.OptionParameters;

public interface OptionDataListener {

    OptionDataListener VOID = new OptionDataListener() {
        @Override
        public void onUpdate(CompositeCandleSymbol selfSymbol, OptionParameters data) {
        }
    };

    void onUpdate(CompositeCandleSymbol selfSymbol, OptionParameters data);
}
