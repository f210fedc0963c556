/*
 * Holds the arguments of one function call being rewritten and hands them to a FunctionFixer that
 * writes the replacement call. Callers fill the slots with addParameter. Then end passes this
 * object and the code buffer captured at construction to the fixer's appendFunction. Fixers read
 * values and names back by index through the getters and isName.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.script.MutableCharSequence;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Arrays;

public class PortFunctionArgs {

    /**
     * A null entry means the argument at that index was positional; a filled entry holds the
     * parameter token's image.
     */
    private final String[] names;
    /**
     * A null entry means no argument arrived for that slot, and every fixer shown skips such
     * slots.
     */
    private final String[] values;
    private final int size;
    private final FunctionFixer fixer;
    private final MutableCharSequence rememberedCode;
    private final String function;
    private final CodePort codePort;

    /**
     * The size fixes the length of both arrays, so it is the upper bound on the indexes that
     * addParameter stores.
     */
    public PortFunctionArgs(CodePort codePort, String function, FunctionFixer fixer, MutableCharSequence code, int size) {
        this.size = size;
        names = new String[size];
        values = new String[size];
        this.function = function;
        this.fixer = fixer;
        this.rememberedCode = code;
        this.codePort = codePort;
    }

    public int getSize() {
        return size;
    }

    public String getValue(int index) {
        return values[index];
    }

    public String getFunction() {
        return function;
    }

    public CodePort getCodePort() {
        return codePort;
    }

    public String getName(int index) {
        return names[index];
    }

    @Override
    public String toString() {
        return "PortFunctionArgs{" +
                "names=" + (names == null ? null : Arrays.asList(names)) +
                ", values=" + (values == null ? null : Arrays.asList(values)) +
                ", size=" + size +
                ", fixer=" + fixer +
                ", rememberedCode=" + rememberedCode +
                ", function='" + function + '\'' +
                '}';
    }

    /**
     * @param parameterName - parameter name or null (index is used to find correct parameter)
     */
    public void addParameter(int index, Token parameterName, String value) {
        // An index beyond the slot count is ignored, so a call with extra arguments cannot
        // overflow the arrays.
        if (index >= size) {
            return;
        }
        if (parameterName != null) {
            this.names[index] = parameterName.image;
            // Only named arguments lose their leading spaces, so " 14" becomes "14". Positional
            // values are stored exactly as given.
            for (; value.charAt(0) == ' '; value = value.substring(1)) {
            }
        }
        this.values[index] = value;
    }

    /**
     * @return code to use in script; Please use this code in all modifications of buffer!
     */
    public MutableCharSequence end(MutableCharSequence code, String plotName) {
        // The fixer appends to the buffer captured at construction, and that same buffer is
        // returned so later edits continue on it.
        fixer.appendFunction(this, rememberedCode, plotName);
        return rememberedCode;
    }

    /**
     * A positional slot has no name and so never matches. Otherwise the comparison is left to
     * IdentifierUtils.isSameName.
     */
    public boolean isName(int i, String otherName) {
        String name = names[i];
        if (name == null) {
            return false;
        }
        return IdentifierUtils.isSameName(name, otherName);
    }
}
