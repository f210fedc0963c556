package com.fenvetro.tos.ui.user.bookmap.utils;

import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The class that invokes given actions immediately while the condition is true.
 *
 * While the condition is false the actions are delayed; they are executed before the next action
 * that is invoked when the condition is true.
 */
@NonNls
public class BookMapConditionalInvoker {

    private final BooleanSupplier condition;
    private final List<Runnable> actions = new LinkedList<>();

    public BookMapConditionalInvoker(@NotNull BooleanSupplier condition) {
        this.condition = condition;
    }

    /**
     * Pending actions run first, in the order queued, then the new one. The condition is checked
     * only here, so queued actions wait until a later call finds it true.
     */
    public void invoke(@NotNull Runnable action) {
        if (condition.getAsBoolean()) {
            actions.forEach(Runnable::run);
            actions.clear();
            action.run();
        } else {
            actions.add(action);
        }
    }

}
