/*
 * Passes a validator's text and accumulated errors on to the next validator, so every stage's
 * errors collect in one collection; dispose cascades down the chain.
 */
package com.fenvetro.tos.ui.seahorselaf.util.validator;

import java.util.Collection;

class ChainErrorController implements ErrorController {
    private final TextValidator nextValidator;

    public ChainErrorController(TextValidator nextValidator) {
        this.nextValidator = nextValidator;
    }

    @Override
    public boolean textChanged(String validTextForLaterStages, Collection<String> errors) {
        return nextValidator.textChanged(validTextForLaterStages, errors);
    }

    @Override
    public void dispose() {
        nextValidator.dispose();
    }
}
