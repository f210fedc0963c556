/*
 * Carries either no error or one Throwable and lets the caller rethrow it or hand it to a
 * consumer; both do nothing when empty.
 */
package com.fenvetro.tos.ui.user.bookmap.utils;

import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Kludge class to provide {@link java.util.Optional} like behavior.
 */
@NonNls
public class BookMapOptionalError {

    /**
     * Shared empty instance, returned by every call to empty().
     */
    private static final BookMapOptionalError EMPTY = new BookMapOptionalError(null);

    private final Throwable error;

    private BookMapOptionalError(@Nullable Throwable error) {
        this.error = error;
    }

    @NotNull
    public static BookMapOptionalError empty() {
        return EMPTY;
    }

    @NotNull
    public static BookMapOptionalError create(@NotNull Throwable error) {
        return new BookMapOptionalError(error);
    }

    public void throwIfPresent() throws Throwable {
        if (error != null) {
            // Rethrows the stored object itself, so its stack trace is the one recorded where it
            // was created, not this line.
            throw error;
        }
    }

    public void acceptIfPresent(@NotNull Consumer<Throwable> onError) {
        if (error != null) {
            onError.accept(error);
        }
    }

}
