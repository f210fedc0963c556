/*
 * Reports its message when the text is null or empty, optionally after trimming. Chaining and
 * listener calls come from the base class.
 */
package com.fenvetro.tos.ui.seahorselaf.util.validator;

public class EmptyTextValidator extends TextValidator {
    private final String errorMessage;
    private final boolean trimBeforeValidation;

    public EmptyTextValidator(String errorMessage) {
        this(errorMessage, false);
    }

    public EmptyTextValidator(String errorMessage, boolean trimBeforeValidation) {
        this.errorMessage = errorMessage;
        this.trimBeforeValidation = trimBeforeValidation;
    }

    @Override
    protected String getErrorMessage(String text) {
        if (text == null) {
            return errorMessage;
        }

        // With trimming, "  " fails; without it, the same text passes.
        if (trimBeforeValidation) {
            text = text.trim();
        }

        return text.isEmpty() ? errorMessage : null;
    }
}
