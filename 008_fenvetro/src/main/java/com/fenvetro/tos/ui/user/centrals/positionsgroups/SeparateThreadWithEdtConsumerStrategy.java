package com.fenvetro.tos.ui.user.centrals.positionsgroups;

import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.tos.util.SupplierConsumerExecutionStrategy;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.SwingWorker;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The strategy that executes the supplier on the separate thread and passes its result
 * (the result of {@link Supplier#get()} method) to the consumer and executes it on EventDispatchThread.
 */
public class SeparateThreadWithEdtConsumerStrategy implements SupplierConsumerExecutionStrategy {

    private final Consumer<String> onError;

    public SeparateThreadWithEdtConsumerStrategy(@NotNull Consumer<String> onError) {
        this.onError = onError;
    }

    /**
     * The single threaded executor that runs the suppliers
     */
    @NonNls
    private final Executor executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("SeparateThreadWithEdtConsumerStrategy"));

    @Override
    public <T> void execute(Supplier<T> supplier, Consumer<T> edtConsumer) {
        SupplierConsumerSwingWorker<T> worker = new SupplierConsumerSwingWorker<>(supplier, edtConsumer, onError);
        // The worker runs on the single-thread executor rather than SwingWorker's own pool, so
        // splits run one at a time in submission order. done() is still delivered on the EDT.
        executor.execute(worker);
    }

    /**
     * Encapsulates supplier and consumer so once the {@code doInBackground} is called, supplies
     * an object and once done, passes the result to consuming callback
     */
    private static class SupplierConsumerSwingWorker<T> extends SwingWorker<T, Void> {
        private final Supplier<T> supplier;
        private final Consumer<T> edtConsumer;

        private final Consumer<String> onError;

        SupplierConsumerSwingWorker(Supplier<T> supplier, Consumer<T> edtConsumer, @NotNull Consumer<String> onError) {
            this.supplier = supplier;
            this.edtConsumer = edtConsumer;
            this.onError = onError;
        }

        @Override
        protected T doInBackground() throws Exception {
            return supplier.get();
        }

        @Override
        protected void done() {
            try {
                // get() does not block here because the background work has finished. A supplier
                // exception arrives wrapped in ExecutionException, and the consumer is then
                // skipped.
                edtConsumer.accept(get());
            } catch (InterruptedException e) {
                /* interrupted - do nothing */
            } catch (ExecutionException e) {
                // Only the message is passed on, not the exception itself.
                onError.accept(e.getMessage());
            }
        }
    }
}
