/*
 * Holds either a success or a failure value: each factory sets one field and leaves the other
 * null, so for a non-null argument exactly one of ifSuccess and ifFailure runs its consumer.
 */
package com.fenvetro.tos.ui.user.oauth;

import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public final class ValidationResult<S, F> {
    private final S success;
    private final F failure;

    private ValidationResult(@Nullable S success, @Nullable F failure) {
        this.success = success;
        this.failure = failure;
    }

    public static <S, F> @NotNull ValidationResult<S, F> success(@NotNull S success) {
        return new ValidationResult<>(success, null);
    }

    public static <S, F> @NotNull ValidationResult<S, F> failure(@NotNull F failure) {
        return new ValidationResult<>(null, failure);
    }

    public void ifSuccess(@NotNull Consumer<S> consumer) {
        if (success != null) consumer.accept(success);
    }

    public void ifFailure(@NotNull Consumer<F> consumer) {
        if (failure != null) consumer.accept(failure);
    }
}
