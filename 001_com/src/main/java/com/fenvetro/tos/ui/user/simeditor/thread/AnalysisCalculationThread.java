/*
 * Runs analysis margin tasks one at a time on a single background thread, keeping one pending task
 * per price slice entity. Callers queue tasks, and the loop in run takes the oldest pending one
 * and hands it to a failure limiter. The limiter's onAction runs the task and then schedules
 * AnalysisResultPublicationTask through Threads.invokeLater. getInstance starts the thread on
 * first use.
 */
package com.fenvetro.tos.ui.user.simeditor.thread;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.math.RBMarginingResult;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.centrals.accounts.FailureLimiter;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnalysisCalculationThread extends Thread {
    @NonNls
    private static final Logging log = Logging.getLogging(AnalysisCalculationThread.class);

    private static int count;
    private static boolean started;

    private static final AnalysisCalculationThread INSTANCE = new AnalysisCalculationThread();

    private final Map<PriceSliceEntity, AnalysisMarginCalulationTask> queue = new LinkedHashMap<PriceSliceEntity, AnalysisMarginCalulationTask>();

    private final FailureLimiter<PriceSliceEntity, AnalysisMarginCalulationTask> failureLimiter =
            new FailureLimiter<PriceSliceEntity, AnalysisMarginCalulationTask>(1000L, 4000L, 16000L) {
                @Override
                protected void onAction(AnalysisMarginCalulationTask task) {
                    task.run();
                    Threads.invokeLater(new AnalysisResultPublicationTask(task));
                }
            };

    private AnalysisCalculationThread() {
        // Only INSTANCE calls this constructor, so the name always ends in -0.
        super(AnalysisCalculationThread.class.getSimpleName() + '-' + count++);
    }

    public void queueCalculation(@NotNull AnalysisMarginCalulationTask newTask) {
        synchronized (queue) {
            // A task for an already queued entity replaces the pending one but keeps its queue
            // position, since LinkedHashMap keeps the first insertion order. It also inherits the
            // old task's listeners, so none are dropped.
            AnalysisMarginCalulationTask oldTask = queue.put(newTask.getKey(), newTask);
            if (oldTask != null) {
                newTask.addListeners(oldTask.getListeners());
            }
        }
    }

    @Override
    public void run() {
        log.info("Thread is started");
        setup();
        while (true) {
            try {
                failureLimiter.nextAction(pollNext());
            } catch (InterruptedException e) {
                log.warn("Interrupted", e);
                // Restores the interrupt flag and ends the thread; interruption is the loop's only
                // exit.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Nullable
    private AnalysisMarginCalulationTask pollNext() {
        synchronized (queue) {
            AnalysisMarginCalulationTask res = null;
            // Takes and removes the first entry, the oldest queued entity, or returns null when
            // the queue is empty.
            for (Iterator<AnalysisMarginCalulationTask> iterator = queue.values().iterator(); iterator.hasNext(); ) {
                res = iterator.next();
                iterator.remove();
                break;
            }
            return res;
        }
    }

    /**
     * Called from run, so it happens on this thread before any task.
     */
    private static void setup() {
        RBMarginingResult.RBResult.KEEP_EXTRA_RISK_ARRAYS.set(Boolean.TRUE);
    }

    public static AnalysisCalculationThread getInstance() {
        synchronized (AnalysisCalculationThread.class) {
            if (!started) {
                INSTANCE.start();
                started = true;
            }
        }
        return INSTANCE;
    }
}
