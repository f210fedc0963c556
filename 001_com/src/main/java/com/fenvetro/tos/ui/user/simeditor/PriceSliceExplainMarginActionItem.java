/*
 * Explains the margin of a price slice. Rather than building the map at once, it schedules a
 * recalculation of the slice and fills the explain view when that recalculation finishes. PnR is
 * enabled on MLBalanceResultCalculator while any listener is waiting and disabled again when the
 * last one finishes.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.tda.margin.mapping.MLBalanceResultCalculator;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.margingroups.ExplainMarginingMap;
import com.fenvetro.tos.ui.user.simeditor.thread.AnalysisCalculationListener;

import java.util.HashSet;
import java.util.Set;

public class PriceSliceExplainMarginActionItem extends AbstractPriceSliceExplainMarginActionItem {

    /**
     * Listeners that are still waiting for a result; the set works as a count that decides when
     * PnR can be disabled. PnrListener does not override equals, so members are told apart by
     * identity.
     */
    private final Set<AnalysisCalculationListener> activePnrListeners = new HashSet<>();

    @Override
    protected ExplainMarginingMap extractPositionMarginingsMap(ActionContext actionContext) {
        PriceSliceEntity priceSlice = extractPriceSliceEntity(actionContext);
        if (priceSlice != null) {
            // Returns null for now; the map is applied later from calculationFinished. Without a
            // slice, an empty explain map is built right away.
            Threads.invokeLater(() -> priceSlice.recalculateAndNotify(new PnrListener(actionContext.getContextDescriptor())));
            return null;
        } else {
            return createExplainMarginingMap(null);
        }
    }

    private class PnrListener implements AnalysisCalculationListener {

        private final ContextDescriptor cd;

        /**
         * Registration and enabling PnR happen in the constructor, so they run inside the
         * invokeLater task, before the recalculation starts.
         */
        PnrListener(ContextDescriptor cd) {
            this.cd = cd;
            activePnrListeners.add(this);
            MLBalanceResultCalculator.enablePnr();
        }

        @Override
        public void calculationFinished(PriceSliceEntity newPriceSlice) {
            activePnrListeners.remove(this);
            if (activePnrListeners.isEmpty())
                MLBalanceResultCalculator.disablePnr();

            // The result is applied only if the base class's frame still exists and is visible;
            // otherwise it is discarded after PnR bookkeeping.
            if (frame != null && frame.isVisible())
                applyMargining(cd, createExplainMarginingMap(newPriceSlice));
        }
    }
}
