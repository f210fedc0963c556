// Stand-in for the chart engine (com.fenvetro.toschart): checks a text against several rules.
package com.fenvetro.toschart.widgets.validation;

public class Validator {
    private final Validation[] validations;

    public Validator(Validation[] validations) {
        this.validations = validations.clone();
    }

    public boolean isValid(String text) {
        return getError(text) == null;
    }

    /**
     * @return the message of the first rule the text breaks, or null if it keeps them all
     */
    public String getError(String text) {
        for (Validation validation : validations) {
            String error = validation.validate(text);
            if (error != null) {
                return error;
            }
        }
        return null;
    }
}
