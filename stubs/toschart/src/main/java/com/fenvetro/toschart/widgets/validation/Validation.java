// Stand-in for the chart engine (com.fenvetro.toschart): one rule a text field's text must keep.
package com.fenvetro.toschart.widgets.validation;

public interface Validation {
    /**
     * @return the message telling what is wrong with the text, or null if the text keeps the rule
     */
    String validate(String text);
}
