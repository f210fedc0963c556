/*
 * Holds the code-generation state for one call of a FunctionImpl. It keeps the field that stores
 * each parameter and the method that initializes it, the expression for the script core API, the
 * action key and an offset field. Parameters are registered in order with addParameterValue and
 * later looked up by position. getOffsetValue builds a static call to the function's offset method
 * from those fields, constants or chart lookups. getParameterTypes swaps Any for a resolved type
 * when the function asks not to cast Any.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeStatic;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.functions.CorporateActionFunctions;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.functions.OffsetFunctionHelper;
import com.fenvetro.tos.thinkscript.functions.OffsetMethodParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores current state of function call separated from {@link FunctionImpl}
 */
public class FunctionCallState {

    final FunctionImpl function;
    /**
     * Parallel lists: entry i of each describes parameter i, as appended together by
     * addParameterValue.
     */
    private final List<ASMFieldReference> parametersFields = new ArrayList<ASMFieldReference>();
    private final List<ASMMethod> parametersMethods = new ArrayList<ASMMethod>();
    private final ASMsomething scriptCoreApi;
    private final ActionKey actionKey;
    //type that replaces Any in the parameter types when the function is marked not to cast Any
    public Class<?> actualTypeOfAnyParameter;
    /**
     * Set from outside through setOffset; it stays null until then.
     */
    private ASMFieldReference offset;

    public FunctionCallState(FunctionImpl function, ASMsomething scriptCoreApi, ActionKey actionKey) {
        this.function = function;
        this.scriptCoreApi = scriptCoreApi;
        this.actionKey = actionKey;
    }

    public FunctionImpl getFunction() {
        return function;
    }

    public void addParameterValue(ASMFieldReference parameterField, ASMMethod method) {
        parametersFields.add(parameterField);
        parametersMethods.add(method);
    }

    /**
     * Returns method to initialize a parameter, or null if there is no parameter with this number.
     */
    public ASMMethod getConstParameterMethod(int parameterNumber) {
        // Out-of-range numbers, negative included, return null instead of throwing.
        if (parameterNumber < 0 || parameterNumber >= parametersMethods.size())
            return null;
        return parametersMethods.get(parameterNumber);
    }

    /**
     * Returns field value to store a parameter.
     */
    public ASMFieldReference getConstParameterValue(int parameterNumber) {
        if (parameterNumber < 0 || parameterNumber >= parametersFields.size())
            return null;
        return parametersFields.get(parameterNumber);
    }

    /**
     * @return static method call that returns offset for this function, or null if the function has no
     * offset method or a needed parameter is missing.
     */
    protected ASMsomething getOffsetValue(OffsetFunctionHelper offsetFunction) {
        // A helper with no offset method name yields null, meaning the call has no offset
        // expression.
        if (offsetFunction.getOffsetMethodName() == null)
            return null;
        List<OffsetMethodParameter> methodParameterIndexes = offsetFunction.getOffsetMethodParameterIndexes();
        // One argument is built for each entry the helper lists, in its order.
        ASMsomething[] params = new ASMsomething[methodParameterIndexes.size()];
        for (int i = 0; i < params.length; i++) {
            OffsetMethodParameter operation = methodParameterIndexes.get(i);
            ASMsomething paramValue;
            switch (operation.getType()) {
            case PARAM:
                int index = operation.getParameterIndex();
                // If fewer parameters were registered than the index needs, no offset expression
                // can be built yet, so the result is null.
                if (parametersFields.size() <= index) {
                    return null;
                }
                paramValue = parametersFields.get(index);
                // A slot that exists but holds null is treated as an error, not as a missing
                // parameter.
                if (paramValue == null)
                    throw new IllegalStateException("no parameter " + index + " while calling " + function);
                break;
            case CONST:
                int value = operation.getConstantOffset();
                // A constant offset becomes a literal int argument.
                paramValue = new ASMPrimitive(value);
                break;
            case CHART:
                // A chart-based argument is a static call on CorporateActionFunctions that passes
                // the script core API expression as its only argument.
                paramValue = new ASMInvokeStatic(CorporateActionFunctions.class, operation.getMethodName(),
                    new ASMsomething[] {scriptCoreApi}, ScriptCoreApi.class);
                break;
            default:
                throw new IllegalStateException("unexpected operation");
            }
            params[i] = paramValue;
        }
        // The argument types come from the helper, not from the built arguments, so they must line
        // up with the listed entries.
        return new ASMInvokeStatic(offsetFunction.getOffsetMethodClass(), offsetFunction.getOffsetMethodName(), params,
            offsetFunction.getOffsetParams());
    }

    public ASMFieldReference getOffset() {
        return offset;
    }

    public void setOffset(ASMFieldReference offset) {
        this.offset = offset;
    }

    /**
     * @return action key of this function call
     */
    public ActionKey getActionKey() {
        return actionKey;
    }

    @Override
    public String
            toString() {
        return "FunctionCallState{" +
                "function=" + function +
                ", actionKey=" + actionKey +
                ", offset=" + offset +
                '}';
    }

    public Class<?>[] getParameterTypes() {
        Class<?>[] declaredTypes = function.getParameterTypes();
        // When the function casts Any, the declared types are returned unchanged.
        if (!function.isDoNotCastAny())
            return declaredTypes;
        //resolve parameter type to cast Any to
        Class<?>[] actualTypes = declaredTypes.clone();// we will modify an array
        // Each Any slot in the copy is replaced by actualTypeOfAnyParameter. If that field was
        // never assigned, those slots become null.
        for (int i = 0; i < actualTypes.length; i++) {
            if (actualTypes[i] == Any.class)
                actualTypes[i] = actualTypeOfAnyParameter;
        }
        return actualTypes;
    }
}
