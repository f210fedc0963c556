package com.fenvetro.tos.ui.user.simeditor.thread;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;

/**
 * Will be invoked in EDT after calculation is complete.
 * Publishes result to UI, i.e. to listeners.
 *
 */
class AnalysisResultPublicationTask implements Runnable {
    private final AnalysisMarginCalulationTask calculationTask;

    public AnalysisResultPublicationTask(AnalysisMarginCalulationTask calculationTask) {
        this.calculationTask = calculationTask;
    }

    @Override
    public void run() {
        // Runs on the EDT, after the calculation on the worker thread.
        Utils.checkEventDispatchThread();
        PriceSliceEntity entity = calculationTask.getKey();
        // The result is set before any listener is called, so each listener can read it from the
        // entity.
        entity.setResult(calculationTask.getResult());
        for (AnalysisCalculationListener l : calculationTask.getListeners())
            l.calculationFinished(entity);
    }
}
