/*
 * Starts a fixed pool of worker threads as soon as it is constructed. Every thread runs the same
 * task, which keeps asking the scheduler to process its next item and waits 10 ms whenever
 * processNext reports that nothing was done.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalculationPool<T> {
    private static final Logging log = Logging.getLogging(CalculationPool.class);

    public CalculationPool(ScriptCalculator<T> scheduler, int amountOfThreads) {
        ExecutorService executorService = Executors.newFixedThreadPool(amountOfThreads,
            new NamedThreadFactory("ScriptCalcCalculator"));

        final ProcessingTask<T> task = new ProcessingTask<>(scheduler);

        for (int i = 0; i < amountOfThreads; i++) {
            // One task instance is shared by all threads; it holds only the scheduler, so the
            // threads share no loop state.
            executorService.execute(task);
        }
    }

    private static class ProcessingTask<T> implements Runnable {
        private final ScriptCalculator<T> scheduler;

        private ProcessingTask(ScriptCalculator<T> scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (!scheduler.processNext()) {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    // Restoring the flag lets the loop condition see it and end the thread; any
                    // other exception is logged and the loop continues.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    log.error("Unexpected exception", e);
                }
            }
        }
    }
}
