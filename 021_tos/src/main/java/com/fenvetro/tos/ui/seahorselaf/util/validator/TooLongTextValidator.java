/*
 * Fails text longer than a maximum, optionally measuring the trimmed text; null text passes.
 */
package com.fenvetro.tos.ui.seahorselaf.util.validator;

import org.jetbrains.annotations.NotNull;

public class TooLongTextValidator extends TextValidator {
    private final String errorMessage;
    private final int maximumLength;
    private final boolean trimBeforeValidation;

    public TooLongTextValidator(String errorMessage, int maximumLength) {
        this(errorMessage, maximumLength, false);
    }

    public TooLongTextValidator(String errorMessage, int maximumLength, boolean trimBeforeValidation) {
        this.errorMessage = errorMessage;
        this.maximumLength = maximumLength;
        this.trimBeforeValidation = trimBeforeValidation;
    }

    @Override
    protected String getErrorMessage(String text) {
        // Example: with a maximum of 5, "abcdef" fails, while "  abc  " passes with trimming
        // (length 3) and fails without (length 7). A length equal to the maximum passes.
        return text == null || textLength(text) <= maximumLength ?
                null :
                errorMessage;
    }

    /**
     * Trimming affects only the measured length, not the text passed along the chain.
     */
    private int textLength(@NotNull String text) {
        if (trimBeforeValidation) {
            text = text.trim();
        }

        return text.length();
    }
}
