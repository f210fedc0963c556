package com.fenvetro.qd.util;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands the records an agent takes to its subclass, on an executor: each time the agent has
 * records, they are retrieved on the executor and passed on as a source. One retrieval runs at a
 * time.
 */
public abstract class RecordProcessor {
    private final Executor executor;
    private final AtomicBoolean scheduled = new AtomicBoolean();
    private final AtomicBoolean notified = new AtomicBoolean();

    protected RecordProcessor(Executor executor) {
        this.executor = executor;
    }

    /**
     * Starts taking the agent's records; records it holds already are processed at once.
     */
    public void startProcessing(QDAgent agent) {
        agent.setRecordListener(provider -> {
            notified.set(true);
            if (scheduled.compareAndSet(false, true))
                executor.execute(() -> retrieve(agent));
        });
    }

    private void retrieve(QDAgent agent) {
        notified.set(false);
        RecordBuffer buffer = RecordBuffer.getInstance(RecordMode.DATA);
        try {
            agent.retrieve(buffer);
            if (!buffer.isEmpty())
                process(buffer);
        } finally {
            buffer.release();
            scheduled.set(false);
            if (notified.get() && scheduled.compareAndSet(false, true))
                executor.execute(() -> retrieve(agent));
        }
    }

    protected abstract void process(RecordSource source);
}
