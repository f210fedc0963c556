package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.io.Serializable;
import java.util.Objects;

/**
 * The value of a script input when a snapshot was taken, with the input's type (null when a
 * dump did not say and the value did not tell). Snapshots with equal types and values are equal.
 */
public class InputSnapshot implements Serializable {
    private static final long serialVersionUID = 1L;

    private final InputType inputType;
    private final Object inputValue;

    public InputSnapshot(InputType inputType, Object inputValue) {
        this.inputType = inputType;
        this.inputValue = inputValue;
    }

    public InputType getInputType() {
        return inputType;
    }

    public Object getInputValue() {
        return inputValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof InputSnapshot))
            return false;
        InputSnapshot that = (InputSnapshot) o;
        return inputType == that.inputType && Objects.equals(inputValue, that.inputValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(inputType, inputValue);
    }

    @Override
    public String toString() {
        return inputType + ":" + inputValue;
    }
}
