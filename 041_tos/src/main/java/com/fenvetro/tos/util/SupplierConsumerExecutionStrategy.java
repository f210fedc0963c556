package com.fenvetro.tos.util;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A strategy to execute an {@code Supplier} and pass its result to an {@code Consumer}.
 */
public interface SupplierConsumerExecutionStrategy {
    /**
     * Executes a {@code Supplier} and passes its result into an {@code Consumer}
     * according to execution strategy policy.
     * @param <T> the type of values being executed
     * @param consumer an {@code Consumer} that accepts the resulting value
     * @param supplier an {@code Supplier} that provides a value
     */
    <T> void execute(Supplier<T> supplier, Consumer<T> consumer);
}
