/*
 * A multi-symbol logic that behaves as if no secondary series exists. It passes the primary
 * subscription as both primary and secondary to the base class. Indices pass through unchanged, or
 * shifted only by the offset, and no mapping is built. Every value it reads is NaN.
 */
package com.fenvetro.tos.thinkscript.runtime.symbolLogic;

import com.fenvetro.tos.thinkscript.PastOffsetLogic;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ResetListener;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptCoreConfigurationApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.runtime.CommonMultiSymbolLogic;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TwoWayIndexMapper;
import com.fenvetro.tos.thinkscript.runtime.data.ScriptDataRepository;
import com.fenvetro.tos.thinkscript.runtime.subscription.SubscriptionKey;
import com.dxfeed.event.market.MarketEventSymbols;

public class ErrorSymbolLogic extends CommonMultiSymbolLogic {

    public ErrorSymbolLogic(ScriptCoreApi coreApi,
                            ScriptDataAccessApi sdaa,
                            SubscriptionKey primary,
                            boolean isTradingHoursOnly,
                            ResetListener resetListener,
                            ScriptDataRepository dataRepository,
                            PastOffsetLogic offsetLogic,
                            ScriptProperties properties) {
        // Passing primary twice makes the secondary subscription the primary one, so no separate
        // data is needed.
        super(coreApi, sdaa, primary, primary, isTradingHoursOnly, resetListener,
            dataRepository, offsetLogic, properties);
    }

    @Override
    protected int moveSecondaryIndexAccordingToOffset(int idx, PastOffsetLogic pastOffsetLogic) {
        // No offset adjustment is made; the index comes back as given.
        return idx;
    }

    @Override
    public int getSecondaryIndexForPrimaryIndex(int idx, int offset) {
        // A plain linear shift, for example idx 10 with offset 3 gives 13, with no lookup in any
        // mapper.
        return idx + offset;
    }

    @Override
    protected void doMapping(
        ScriptCoreConfigurationApi core,
        ITimeMachine primaryData,
        ITimeMachine secondaryMiData,
        TwoWayIndexMapper mapper,
        int bar)
    {}

    @Override
    protected double takeValue(IDataHolder holder, int bar, int offset) {
        // Ignores the holder, bar and offset, so every value a script reads through this logic is
        // NaN.
        return Double.NaN;
    }

    public static boolean isInvalidSecondarySymbol(String secondarySymbol) {
        // Uses dxFeed's MarketEventSymbols.hasAttributes, so a symbol that carries an attribute
        // section counts as invalid.
        return MarketEventSymbols.hasAttributes(secondarySymbol);
    }
}
