/*
 * Maps bars of a primary series onto bars of a secondary series that has a different aggregation
 * period, and reads secondary values through that mapping. doMapping delegates to
 * SecondaryAggregationDataMapper's different-periods routine and records how long it took.
 * getSecondaryIndexForPrimaryIndex first resolves the base secondary index through the inherited
 * mapping and then adds the offset on the secondary side; takeValue reads a holder at the index it
 * produces. moveSecondaryIndexAccordingToOffset shifts a base index back by the offsets of
 * variables declared at the secondary period.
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
import com.fenvetro.tos.thinkscript.script.OffsetType;
import com.fenvetro.util.Histogram;

/**
 * Handling multi-period sessions bars' data.
 */
public class MultiPeriodLogic extends CommonMultiSymbolLogic {

    public MultiPeriodLogic(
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
        setHistoricalBarsCount(2);
    }

    @Override
    protected void doMapping(
            ScriptCoreConfigurationApi core,
            ITimeMachine primiaryData,
            ITimeMachine secondaryMiData,
            TwoWayIndexMapper mapper, int lastBar) {
        // Two durations are recorded under separate histogram keys, one in milliseconds and one in
        // nanoseconds, both measured around the same mapping call.
        long ns = System.nanoTime();
        long ms = System.currentTimeMillis();
        SecondaryAggregationDataMapper.doDifferentPeriodsMapping(primiaryData, secondaryMiData, core, mapper, lastBar);
        Histogram.addValue("MultiPeriodLogic.doMapping()", (System.currentTimeMillis() - ms));
        Histogram.addValue("MultiPeriodLogic.doMapping().nano()", (System.nanoTime() - ns));
     }

    @Override
    protected double takeValue(IDataHolder holder, int bar, int offset) throws ThinkScriptArgumentException {
        int secondaryIndex = getSecondaryIndexForPrimaryIndex(bar, offset);
        // Integer.MIN_VALUE marks a primary bar with no mapped secondary bar, so the value becomes
        // NaN instead of being read from the holder.
        if (secondaryIndex == Integer.MIN_VALUE) {
            return Double.NaN;
        }
        double result = holder.takeValue(secondaryIndex);
        return result;
    }

    @Override
    protected int moveSecondaryIndexAccordingToOffset(int baseIndex, PastOffsetLogic pastOffsetLogic) {

        //NOTE we choose the minimal shifted index among variables whose period is same as the secondary period.
        int result = Integer.MAX_VALUE;

        // Only variables whose aggregation period equals the secondary key's period count; if none
        // match, Integer.MAX_VALUE is returned.
        for(String variableName : pastOffsetLogic.listVariablesWithSecondaryPeriod()) {
            if(pastOffsetLogic.getAggregationPeriod(variableName).longValue() == getSecondary().getPeriod().getValue()) {

                // A FUTURE depth contributes only when it is negative and a PAST depth only when
                // it is positive, so the shift is never positive; for example, base 10 with past
                // depths 3 and 5 proposes 7 and 5, and the minimum, 5, is returned.
                int offsetComponent = Math.min(pastOffsetLogic.getFieldDepth(OffsetType.FUTURE, variableName), 0)
                        - Math.max(pastOffsetLogic.getFieldDepth(OffsetType.PAST, variableName), 0);
                int proposedSecondaryIndex = baseIndex + offsetComponent;//inverse offsets for secondary index (multi-period)

                result = Math.min(result, proposedSecondaryIndex);
            }
        }

        return result;
    }

    @Override
    public int getSecondaryIndexForPrimaryIndex(int primaryIndex, int offset) {
        // The offset is added after mapping, so it counts secondary bars; for example, if primary
        // 40 maps to secondary 8, offset -1 gives 7.
        int secondaryIndex = getSecondaryIndexForPrimaryIndex(primaryIndex);
        if (secondaryIndex == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return secondaryIndex + offset;
    }

    @Override
    public String toString() {
        return "MultiPeriodLogic{}";
    }
}
