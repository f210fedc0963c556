// Stand-in for the chart engine (com.fenvetro.toschart): the rule that a text is not empty.
package com.fenvetro.toschart.widgets.validation;

public class ValidateNull implements Validation {
    private final String message;

    /**
     * @param message shown when the text is empty
     */
    public ValidateNull(String message) {
        this.message = message;
    }

    @Override
    public String validate(String text) {
        return text == null || text.trim().isEmpty() ? message : null;
    }
}
