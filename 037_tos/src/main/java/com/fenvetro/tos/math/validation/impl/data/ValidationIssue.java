/*
 * Pairs a validation unit label with the problem messages observed for it; the list passed in is
 * stored and returned as is, not copied.
 */
package com.fenvetro.tos.math.validation.impl.data;

import java.util.List;

public class ValidationIssue {
    private final String validationUnit;
    private final List<String> observedProblems;

    public ValidationIssue(String observedNode, List<String> observedProblems) {
        this.validationUnit = observedNode;
        this.observedProblems = observedProblems;
    }


    public String getValidationUnit() {
        return validationUnit;
    }

    public List<String> getObservedProblems() {
        return observedProblems;
    }


}
