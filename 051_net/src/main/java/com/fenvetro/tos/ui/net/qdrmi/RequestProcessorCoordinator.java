/*
 * Holds one connected flag shared by all registered processors and passes connection changes to
 * each of them. It also owns a single-thread scheduler for delayed retries. register,
 * onDisconnectionDetected and onConnected lock the coordinator, and each scheduled retry takes the
 * same lock around trySend, so a retry cannot overlap a pause or resume pass.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class RequestProcessorCoordinator {

    /**
     * One thread, so the delayed retries of all processors run one after another.
     */
    private final ScheduledExecutorService retryExecutor = Executors.newScheduledThreadPool(1,
            new NamedThreadFactory(RequestProcessorCoordinator.class.getSimpleName(), false));
    private final List<RequestProcessor> processors = new CopyOnWriteArrayList<>();
    /**
     * Starts false, so processors registered before onConnected begin paused.
     */
    private boolean isConnected;

    public synchronized void register(RequestProcessor requestProcessor) {
        processors.add(requestProcessor);
        if (isConnected) {
            requestProcessor.resumeProcessing();
        } else {
            requestProcessor.pauseProcessingRequests();
        }
    }

    public synchronized void onDisconnectionDetected() {
        isConnected = false;
        for (RequestProcessor processor : processors) {
            processor.pauseProcessingRequests();
        }
    }

    public synchronized void onConnected() {
        isConnected = true;
        for (RequestProcessor processor : processors) {
            processor.resumeProcessing();
        }
    }

    public void retryAfter(final RequestProcessor requestProcessor, long delay) {
        retryExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (RequestProcessorCoordinator.this) {
                    requestProcessor.trySend();
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
