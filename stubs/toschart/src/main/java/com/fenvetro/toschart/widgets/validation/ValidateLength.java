// Stand-in for the chart engine (com.fenvetro.toschart): the rule that a text is not longer than a
// limit.
package com.fenvetro.toschart.widgets.validation;

public class ValidateLength implements Validation {
    private final int maxLength;

    public ValidateLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public String validate(String text) {
        return text != null && text.length() > maxLength ? "At most " + maxLength + " characters are allowed" : null;
    }
}
