package com.fenvetro.tos.thinkscript.functions;

/**
 * This class represent wrapper of parameter of scripted function. It holds parameter-value itself
 * and a flag telling whether the parameter depends on inputs.
 *
 * @param <R> type of the parameter-value holder
 */
public class FunctionParameterWrapper<R> {

    private final R rawFunctionParameter;

    private final boolean inputDependant;

    /**
     * Immutable after construction: both fields are final and the value is stored as given.
     */
    public FunctionParameterWrapper(R rawFunctionParameter, boolean inputDependant) {
        this.rawFunctionParameter = rawFunctionParameter;
        this.inputDependant = inputDependant;
    }

    public R getRawFunctionParameter() {
        return rawFunctionParameter;
    }

    public boolean isInputDependant() {
        return inputDependant;
    }
}
