/*
 * Unchecked exception for this package; its three constructors pass an empty, message-only or
 * cause-only form on to RuntimeException.
 */
package com.fenvetro.tos.bookmap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class BookMapException extends RuntimeException {
    private static final long serialVersionUID = 5191142470287633867L;

    public BookMapException() {
        super();
    }

    public BookMapException(@NotNull String message) {
        super(message);
    }

    public BookMapException(@NotNull Throwable cause) {
        super(cause);
    }
}
