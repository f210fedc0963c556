package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeStatic;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Helper which creates and caches the expression state fields of the generated class.
 */
public class ExpressionStateHelper {
    //  cache between state key and its expression state field reference
    private final Map<ExpressionStateKey, ASMFieldReference> existingExpressionState = new IdentityHashMap<ExpressionStateKey, ASMFieldReference>();
    // generator whose fields and constructor are used by this helper
    private final ASMGeneratorBase asmGeneratorBase;
    // map of variable names with their corresponding expression states
    private final Map<String, ASMFieldReference> expressionByVariableName = new TreeMap<String, ASMFieldReference>(String.CASE_INSENSITIVE_ORDER);
    // number of created expressions
    private int expressionCount;

    // the previously created or restored expression state
    private ASMFieldReference currentExpressionState;

    public ExpressionStateHelper(ASMGeneratorBase asmGeneratorBase) {
        this.asmGeneratorBase = asmGeneratorBase;
    }

    /**
     * Returns the previously created state field reference.
     *
     * @param   caption is a text included in the exception message when no state is set
     * @return  the ASM field representing expression state
     * @throws  IllegalStateException if no state is set
     */
    protected ASMFieldReference getCurrentExpressionState(Object caption) {
        if (currentExpressionState == null)
            throw new IllegalStateException("currentExpressionState for " + caption);
        return currentExpressionState;
    }


    /**
     * Restores the current expression state for the given variable name.
     *
     * @param varName is the variable token whose state is expected to exist
     * @throws IllegalStateException if the variable has no corresponding expression state
     */
    void restoreVariableState(Token varName) {
        // The lookup is case-insensitive because of the TreeMap comparator.
        currentExpressionState = expressionByVariableName.get(varName.image);
        if (currentExpressionState == null)
            throw new IllegalStateException(varName.image);
    }


    /**
     * Creates (or gets) the expression state for the given key and remembers it
     * for the variable name.
     *
     * @param variable is the token which represents a variable name which hosts the state field
     * @param stateKey is the key to get the state field reference for
     */
    void createExpressionState(Token variable, @NotNull ExpressionStateKey stateKey) {
        // This sets currentExpressionState; a later variable with the same name, ignoring case,
        // replaces the mapping.
        createOrGetExpressionState(stateKey, variable.image);
        expressionByVariableName.put(variable.image, currentExpressionState);
    }

    /**
     * Creates (or gets if such expression state is already created) the expression state
     * for the given key and name and assigns the resolved value to the field
     * {@link #currentExpressionState}.
     * @param stateKey     is the actual key to get the state field reference for
     * @param name         is the name for variables
     */
    void createOrGetExpressionState(ExpressionStateKey stateKey, String name) {
        // Before each call, reset() must have cleared the state set by the previous call, or this
        // throws.
        if (stateKey == ExpressionStateKey.STATE_FOR_INVALID_SCRIPT) {
            throw new IllegalStateException("STATE_FOR_INVALID_SCRIPT not expected here");
        } else if (currentExpressionState != null) {
            throw new IllegalStateException("Invalid state: currentExpressionState");
        }
        // The cache uses identity, so a key from createCopy gets its own field even with the same
        // context.
        currentExpressionState = existingExpressionState.get(stateKey);
        if (currentExpressionState != null) {
            return;
        }

        // The counter grows only for new fields: the first is "assignment1"; cache hits do not
        // count.
        String fieldName = "assignment" + (++expressionCount);
        // The field is final and private; its initializer is added to the generated constructor
        // below.
        currentExpressionState = asmGeneratorBase.fieldsMap.createField(fieldName, ExpressionState.class, true, true);

        ASMPrimitive nameParameter = new ASMPrimitive(name);
        ASMInvokeStatic instance;
        switch (stateKey.getPredefinedContext()) {
            case UNDEFINED:
                instance =
                        new ASMInvokeStatic(ExpressionState.class, "createUndefinedExpressionState", new ASMsomething[]{nameParameter}, String.class);
                break;
            case PRIMARY:
                instance =
                        new ASMInvokeStatic(ExpressionState.class, "createPrimaryExpressionState", new ASMsomething[]{nameParameter}, String.class);
                break;
            default:
                // By then the field exists and the counter has advanced, but the key is not
                // cached.
                throw new IllegalArgumentException("State context " + stateKey.getPredefinedContext() + " is not supported");
        }
        asmGeneratorBase.constructor.assignField(currentExpressionState, instance);
        existingExpressionState.put(stateKey, currentExpressionState);
    }

    /**
     * Must run before the next createOrGetExpressionState.
     */
    void reset() {
        currentExpressionState = null;
    }

    int getExpressionCount() {
        return expressionCount;
    }
}
