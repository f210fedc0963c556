/*
 * Maps primary bars onto the bars of a different symbol and reads that symbol's values through the
 * mapping. Unlike MultiPeriodLogic, the offset is applied to the primary index before mapping, and
 * the secondary index is never shifted by past offsets. doMapping delegates to
 * SecondaryAggregationDataMapper's different-symbols routine.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.PastOffsetLogic;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ResetListener;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptCoreConfigurationApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.data.ScriptDataRepository;
import com.fenvetro.tos.thinkscript.runtime.subscription.SubscriptionKey;

/**
 * Handling multi-symbol sessions.
 */
public class MultiSymbolLogic extends CommonMultiSymbolLogic {

    protected MultiSymbolLogic(
            ScriptCoreApi api,
            ScriptDataAccessApi sdaa,
            SubscriptionKey primary,
            SubscriptionKey secondary,
            boolean isTradingHoursOnly,
            ResetListener resetListener,
            ScriptDataRepository dataRepository,
            PastOffsetLogic offsetLogic,
            ScriptProperties properties)
    {
        super(api, sdaa, primary, secondary, isTradingHoursOnly, resetListener, dataRepository, offsetLogic, properties);
    }

    @Override
    protected int moveSecondaryIndexAccordingToOffset(int baseIndex, PastOffsetLogic pastOffsetLogic) {
        // The base index is returned unchanged because offsets are already applied on the primary
        // side.
        return baseIndex;
    }

    @Override
    public int getSecondaryIndexForPrimaryIndex(int primaryIndex, int offset) {
        // The offset counts primary bars; for example, primary 40 with offset -1 resolves whatever
        // primary 39 maps to, and Integer.MIN_VALUE is returned when that bar has no mapping.
        int secondaryIndex = getSecondaryIndexForPrimaryIndex(primaryIndex + offset);
        if (secondaryIndex == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return secondaryIndex;
    }

    @Override
    public void doMapping(ScriptCoreConfigurationApi core, ITimeMachine primiaryData, ITimeMachine secondaryData, TwoWayIndexMapper mapper, int lastBar) {
        SecondaryAggregationDataMapper.doDifferentSymbolsMapping(primiaryData, secondaryData, core, mapper, lastBar);
    }

    @Override
    protected double takeValue(IDataHolder holder, int bar, int offset) throws ThinkScriptArgumentException {
        // This follows the same rule as getSecondaryIndexForPrimaryIndex with an offset, and an
        // unmapped bar yields NaN.
        int secondaryIndex = getSecondaryIndexForPrimaryIndex(bar + offset);
        if (secondaryIndex != Integer.MIN_VALUE) {
            return holder.takeValue(secondaryIndex);
        } else {
            return Double.NaN;
        }
    }
}
