package com.fenvetro.tos.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ClientThreadUtil {
    @NonNls
    private static final Logging log = Logging.getLogging(ClientThreadUtil.class);

    private ClientThreadUtil() {
    }

    /**
     * Invokes an action on Swing thread and waits its execution.
     *
     * @param action the action to invoke and wait
     */
    public static void invokeAndWait(@NotNull Runnable action) {
        getAndWait(() -> {
            action.run();
            return null;
        });
    }

    /**
     * Gets value from supplier provided on Swing thread
     *
     * @param supplier the supplier to get value from
     * @param <T>      the type of value supplier provides
     * @return value provided by supplier
     */
    public static <T> T getAndWait(@NotNull Supplier<T> supplier) {
        try {
            // When already on the target thread, run directly so the thread never waits on itself.
            if (Threads.checkThread())
                return supplier.get();

            // Carries the result out of the lambda, since a captured local cannot be reassigned.
            AtomicReference<T> result = new AtomicReference<>();
            Threads.invokeAndWait(() -> result.set(supplier.get()));
            return result.get();
        } catch (Exception e) {
            // Every failure, checked or not, is logged and rethrown wrapped in a RuntimeException.
            throw log.log(new RuntimeException("Unexpected error!", e));
        }
    }

}
