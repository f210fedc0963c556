/*
 * Pairs a main hint text with an ordered list of input hints. toFormattedString renders only the
 * main hint through processFormatting, while getAllHintsForTest also appends each input's
 * formatted line. The list is stored as given and returned by getInputs, so addInputHint and
 * outside changes affect the same list. equals compares inputs in order, but hashCode sums their
 * hashes, so lists holding the same inputs in another order are unequal yet hash alike.
 */
package com.fenvetro.tos.thinkscript.gui;

import java.util.ArrayList;
import java.util.List;

public final class StudyHint extends HintsStyleFormattable {

    private final String mainHint;
    /**
     * Must accept add for addInputHint to work; the one-argument constructor supplies a mutable
     * ArrayList.
     */
    private final List<HintInput> inputs;

    public StudyHint(String mainHint, List<HintInput> inputs) {
        this.mainHint = mainHint;
        this.inputs = inputs;
    }

    public StudyHint(String mainHint) {
        this(mainHint, new ArrayList<HintInput>());
    }

    public void addInputHint(HintInput input) {
        inputs.add(input);
    }

    @Override
    public String toString() {
        String retVal = "Result{" +
                "mainHint='" + mainHint + '\'' +
                ", inputHints= ";
        for (HintInput curInput : inputs) {
            retVal += "[" + curInput + "]\n";
        }
        retVal += '}';
        return retVal;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StudyHint result = (StudyHint) o;

        boolean retVal = mainHint != null ? mainHint.equals(result.mainHint) : result.mainHint == null;
        // Sizes are checked before the loop, so result.inputs.get(i) stays in range.
        if (!(retVal && inputs.size() == result.inputs.size())) return false;
        int i = 0;
        for (HintInput thisInput : inputs) {
            if (!thisInput.equals(result.inputs.get(i++))) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        int result = mainHint != null ? mainHint.hashCode() : 0;
        for (HintInput curInput : inputs) {
            result += curInput.hashCode();
        }
        return result;
    }

    public String getMainHint() {
        return mainHint;
    }

    public List<HintInput> getInputs() {
        return inputs;
    }

    public HintInput getByName(String inputName) {
        if (inputName == null) {
            return null;
        }

        for (HintInput curInput : inputs) {
            // The match ignores case and returns the first hit; each stored input needs a non-null
            // name here.
            if (curInput.getName().equalsIgnoreCase(inputName)) {
                return curInput;
            }
        }

        return null;
    }

    @Override
    public String toFormattedString() {
        StringBuilder result = new StringBuilder();
        if (getMainHint() != null) {
            // processFormatting drops its final newline, so one is added back after the main hint.
            result.append(processFormatting(getMainHint())).append("\n");
        }
        return result.toString();
    }

    public String getAllHintsForTest() {
        StringBuilder result = new StringBuilder();
        if (getMainHint() != null) {
            result.append(processFormatting(getMainHint())).append("\n");
        }
        if (getInputs() != null) {
            result.append(inputsToString());
        }
        return result.toString();
    }

    private String inputsToString() {
        List<HintInput> inputs = getInputs();
        if (inputs == null) {
            return null;
        }

        StringBuilder retVal = new StringBuilder("");

        for (HintInput curInput : inputs) {
            // Each input is formatted on its own and appended with no separator between inputs.
            retVal.append(processFormatting(curInput.toFormattedString()));
        }

        return retVal.toString();
    }
}
