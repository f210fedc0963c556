package com.fenvetro.tos.thinkscript.data.recalculation;

import com.fenvetro.tos.thinkscript.IPastOffsetLogic;
import com.fenvetro.tos.thinkscript.data.RecalculationStateHelper;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.script.ScriptOffsetType;

import java.util.Collection;
import java.util.List;

/**
 * Static index arithmetic for deciding where recalculation starts and where bars become visible;
 * not instantiable.
 */
public class RecalculationLogic {

    private RecalculationLogic() {}

    /**
     * Calculate first invalid index for full-range recalculation
     *
     * @param dataAccess dataAccess
     * @param recalculationHelper recalculationHelper
     * @return index
     */
    public static int getFullRangeInvalidIndex(
        ScriptDataAccessApi dataAccess,
        RecalculationStateHelper recalculationHelper
    ) {
        int firstInvalidIndex = recalculationHelper.getFirstNotCalculatedIndex();
        int lastIndexWithData = dataAccess.getLastRealIndex();
        // If the first not calculated index is just past the last real index, all bars with data
        // are done. For example, last real 9 and first not calculated 10 gives 11; any other case
        // restarts from 0.
        if (lastIndexWithData + 1 == firstInvalidIndex) {
            return firstInvalidIndex + 1;
        } else {
            return 0;
        }
    }

    /**
     * Calculate first invalid index for once-per-bar recalculation
     *
     * @param context context
     * @param recalcHelper recalcHelper
     * @return index
     */
    public static int getOnceAtBarInvalidIndex(ScriptDataAccessApi context, RecalculationStateHelper recalcHelper) {
        int invalidIndex = recalcHelper.getFirstNotCalculatedIndex();
        int lastIndexWithData = context.getLastRealIndex();
        if (lastIndexWithData + 1 == invalidIndex) {
            return invalidIndex + 1;
        } else {
            // Otherwise restart at the earlier of the two. For example, last real 9 and first not
            // calculated 5 gives 5, while 12 gives 9.
            return Math.min(lastIndexWithData, invalidIndex);
        }
    }

    /**
     * Return min recalculation index from collection of scripts and current desiredFirstIndex
     *
     * @param desiredFirstIndex desired first index
     * @param scripts scripts
     * @return min valid index
     */
    public static int getMinRecalculationIndex(int desiredFirstIndex, Collection<? extends ThinkScriptBase> scripts) {
        // desiredFirstIndex is the upper bound and an empty collection returns it unchanged; each
        // script contributes its last calculated index plus one.
        int min = desiredFirstIndex;
        for (ThinkScriptBase script : scripts)
            min = Math.min(script.takeLastCalculatedIndex() + 1, min);
        return min;
    }

    /**
     * Calculate first visible bar
     *
     * @param pastOffsetLogic prefetchLogic
     * @param dataAccess dataAccess
     * @return Return firstVisibleBar
     */
    public static int calculateFirstVisibleBar(IPastOffsetLogic pastOffsetLogic, ScriptDataAccessApi dataAccess) {
        int pastDepth = pastOffsetLogic.getMaxDepth(ScriptOffsetType.PAST);
        // Prefetch depth counts on top of past depth; past 3 and prefetch 5 give 8.
        int prefetch = pastOffsetLogic.getMaxDepth(ScriptOffsetType.PREFETCH) + pastDepth;
        int historicalBarsCount = dataAccess.getHistoricalBarsCount();
        // Capped by available history. Past 3, prefetch 5 and history 100 give 3 - 8 = -5; history
        // 4 gives -1; no history gives 3.
        return pastDepth - Math.min(historicalBarsCount, prefetch);
    }

    /**
     * Calculate first calculation bar
     *
     * @param pastOffsetLogic prefetchLogic
     * @param dataAccess dataAccess
     * @return first calculation bar
     */
    public static int calculateFirstCalculationBar(IPastOffsetLogic pastOffsetLogic, ScriptDataAccessApi dataAccess) {
        int pastDepth = pastOffsetLogic.getMaxDepth(ScriptOffsetType.PAST);
        int prefetch = pastOffsetLogic.getMaxDepth(ScriptOffsetType.PREFETCH) + pastDepth;
        int historicalBarsCount = dataAccess.getHistoricalBarsCount();
        // No history gives 0; otherwise the result reaches back by at most the available bars.
        // Past 3, prefetch 5 and history 100 give -8.
        return historicalBarsCount > 0 ? -Math.min(historicalBarsCount, prefetch) : 0;
    }

    /** Contract: returned index. if < firstVisibleBar then clean index < firstCalculationBar
     * @param script script for getting recalculation index
     * @param desiredExternalIndex desired index
     * @return script reset index
     */
    public static int getScriptResetIndex(ThinkScriptBase script, int desiredExternalIndex) {
        IPastOffsetLogic logic = script.getIPastOffsetLogic();
        // Kept ahead of reading the first visible and first calculation bars below.
        script.ensureFirstBarInitialization();

        int futureOffset = logic.getMaxDepth(ScriptOffsetType.FUTURE);
        int firstVisibleBar = script.getFirstVisibleBar();
        int firstCalculationBar = script.getFirstCalculationBar();

        // Only zero or negative future offsets are accepted; any positive offset throws.
        if (futureOffset > 0)
            throw new IllegalStateException("Future offset  " + futureOffset + "  for script " + script + " is not supported");
        // Since futureOffset is at most 0, this never lies after desiredExternalIndex.
        int virtualScriptIndex = desiredExternalIndex + futureOffset;

        // At or before the first visible bar the reset goes back to the first calculation bar. For
        // example, visible 3, calculation -5 and desired 2 give -5, while desired 7 gives 7.
        return virtualScriptIndex <= firstVisibleBar ? firstCalculationBar : virtualScriptIndex;
    }

    /** Contract: returned index. if < firstVisibleBar then clean index < firstCalculationBar
     * @param strategies strategies for getting min reset index
     * @param from desired index
     * @return index for reseting data
     */
    public static int getMinResetIndex(int from, List<ThinkScriptBase> strategies) {
        // The result never exceeds from, and an empty list returns from.
        int min = from;
        for (ThinkScriptBase script : strategies)
            min = Math.min(min, getScriptResetIndex(script, from));
        return min;
    }

    public static int getMinFirstCalculationBarIndex(Collection<? extends ThinkScriptBase> strategies) {
        int min = Integer.MAX_VALUE;
        for (ThinkScriptBase strategy : strategies) {
            min = Math.min(min, strategy.getFirstCalculationBar());
        }
        // An empty collection yields 0 instead of Integer.MAX_VALUE.
        return min != Integer.MAX_VALUE ? min : 0;
    }

}
