// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import com.ameritrade.jasom.margins.service.exceptions.MarginsError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of processing a margin request: the errors that stopped it and the warnings it raised.
 */
public class MarginProcessResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<MarginsError> errors = new ArrayList<>();
    private List<MarginsError> warnings = new ArrayList<>();

    public List<MarginsError> getErrors() {
        return errors;
    }

    public boolean hasError() {
        return !errors.isEmpty();
    }

    public List<MarginsError> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<MarginsError> warnings) {
        this.warnings = warnings;
    }
}
