package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.version.IRecalculationController;
import com.fenvetro.tos.thinkscript.version.VersionFamily;

/**
 * Utility class to cache/keep actual data status information (data consists of common bars + expansion).
 */
public abstract class DataStatus implements DataInfo {
    private static final Logging log = Logging.getLogging(DataStatus.class);

    static {
        log.configureDebugEnabled(false);

    }

    private final DataInfo dataInfo = new DataInfoImpl();
    // controllers tracking changes of the data versions
    private final IRecalculationController realSizeController = dataInfo.getPrimaryMiDataGroupVersion().createController();
    private final IRecalculationController primaryForExpansionController = dataInfo.getPrimaryMiDataGroupVersion().createController();
    private final IRecalculationController expansionController = dataInfo.getExpansionGroupVersion().createController();
    /**
     * -1 means no real bars, or not computed yet.
     */
    private int cachedLastRealIndex = -1;
    private int cachedDataSize = -1;
    private ITimeMachine primaryTimeMachine;
    private long[] rightExpansion = ThinkScriptUtils.EMPTY_LONGS;

    @Override
    public VersionFamily getPrimaryMiDataGroupVersion() {
        return dataInfo.getPrimaryMiDataGroupVersion();
    }

    @Override
    public VersionFamily getExpansionGroupVersion() {
        return dataInfo.getExpansionGroupVersion();
    }


    /**
     * Returns historical bars count of the primary time machine. Or <code>0</code> if it is unavailable.
     *
     * @return number of bars, or <code>0</code>
     */
    public int getHistoricalBarsCount() {
        ITimeMachine timeMachine = getPrimaryTimeMachine();
        return timeMachine == null ? 0 : timeMachine.getHistoricalBarsCount();
    }

    /**
     * Return the index of the last bar with real data.
     * It is the maximum index for which getSymbolValue should return something meaningful.
     * @return last real index
     */
    public int getLastRealIndex() {
        updatePrimaryTimeMachineIfNeeded();
        return cachedLastRealIndex;
    }

    /**
     * Return the size of the whole data.
     * @return whole size of data
     */
    public int getDataAmount() {
        updateExpansionIfNeeded();
        return cachedDataSize;
    }

    public long getTime(int index) {
        updateExpansionIfNeeded();
        if (index < 0 || index >= cachedDataSize) {
            return 0;
        }
        // Indexes past the real bars map into rightExpansion from 0. With last real index 99,
        // index 102 reads rightExpansion[2].
        if (index <= cachedLastRealIndex) {
            return primaryTimeMachine.getTime(index);
        }
        // beyond the real data: times come from the right expansion
        return rightExpansion[index - cachedLastRealIndex - 1];
    }

    private void updatePrimaryTimeMachineIfNeeded() {
        if (realSizeController.isRecalculationNeeded()) {
            primaryTimeMachine = getPrimaryTimeMachine();
            // With no time machine this becomes -1, so the real data has size 0.
            cachedLastRealIndex = (primaryTimeMachine == null ? 0 : primaryTimeMachine.getSize()) - 1;
            if (log.debugEnabled()) {
                log.debug("cachedLastRealIndex " + cachedLastRealIndex);
            }
            realSizeController.onRecalculate();
        }
    }

    /**
     * Advances the primary version, which the two primary controllers track for recalculation.
     */
    public void informAboutDataChange() {
        dataInfo.getPrimaryMiDataGroupVersion().getNextVersion();
    }

    private void updateExpansionIfNeeded() {
        if (primaryForExpansionController.isRecalculationNeeded() || expansionController.isRecalculationNeeded()) {

            int rightExpansionSize = getRightExpansion();
            // getLastRealIndex refreshes the primary cache first. Last real index 99 plus 5
            // expansion marks gives a size of 105.
            cachedDataSize = getLastRealIndex() + 1 + rightExpansionSize;

            rightExpansion = buildExpansionTimes();
            primaryForExpansionController.onRecalculate();
            expansionController.onRecalculate();
        }
    }

    protected abstract ITimeMachine getPrimaryTimeMachine();

    /**
     * The array must hold at least getRightExpansion() entries, because getTime indexes it up to
     * that count.
     */
    protected long[] buildExpansionTimes() {
        return ThinkScriptUtils.EMPTY_LONGS;
    }

    /**
     * Returns the number of last time marks for expansion (and for the empty section on the right).
     *
     * @return last time marks for expansion
     */
    protected int getRightExpansion() {
        return 0;
    }
}
