package com.fenvetro.tos.ui.user.centrals.positionsgroups;

import com.fenvetro.tos.util.SupplierConsumerExecutionStrategy;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The strategy that passes the supplier's result to the consumer on the same thread as it executed supplier.
 */
public class SerialExecutionStrategy implements SupplierConsumerExecutionStrategy {

    @Override
    public <T> void execute(Supplier<T> supplier, Consumer<T> edtConsumer) {
        // Both run on the caller's thread, so the consumer has finished when execute returns, and
        // supplier exceptions reach the caller.
        edtConsumer.accept(supplier.get());
    }
}
