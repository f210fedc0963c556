/*
 * Emits JVM bytecode for the operators of a compiled expression into whichever method is on top of
 * the shared MethodStackState. Arithmetic operators become direct double instructions through
 * ASMHelper. Comparison and logical operators, and some unary forms, become static calls into
 * InternalFunctions. Each operator is emitted after its operands, so the operand values must
 * already be on the JVM operand stack of the current method.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeStatic;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;

public class ASMExpressionGenerator {

    /**
     * Each of these descriptors names an InternalFunctions method to call and the argument types
     * it takes; comparisons take two doubles.
     */
    private static final ASMInvokeStatic IS_G = new ASMInvokeStatic(
        InternalFunctions.class,
        "isG",
        ASMHelper.EMPTY_PARAMETERS,
        double.class,
        double.class
    );

    private static final ASMInvokeStatic IS_GE = new ASMInvokeStatic(
        InternalFunctions.class,
        "isGE",
        ASMHelper.EMPTY_PARAMETERS,
        double.class,
        double.class
    );

    private static final ASMInvokeStatic IS_L = new ASMInvokeStatic(
        InternalFunctions.class,
        "isL",
        ASMHelper.EMPTY_PARAMETERS,
        double.class,
        double.class
    );

    private static final ASMInvokeStatic IS_LE = new ASMInvokeStatic(
        InternalFunctions.class,
        "isLE",
        ASMHelper.EMPTY_PARAMETERS,
        double.class,
        double.class
    );

    private static final ASMInvokeStatic IS_EQ = new ASMInvokeStatic(
        InternalFunctions.class,
        "isEq",
        ASMHelper.EMPTY_PARAMETERS,
        double.class,
        double.class
    );

    private static final ASMInvokeStatic IS_NE = new ASMInvokeStatic(
        InternalFunctions.class,
        "isNE",
        ASMHelper.EMPTY_PARAMETERS,
        double.class,
        double.class
    );

    private static final ASMInvokeStatic OR = new ASMInvokeStatic(
        InternalFunctions.class,
        "or",
        ASMHelper.EMPTY_PARAMETERS,
        double.class,
        double.class
    );

    private static final ASMInvokeStatic AND = new ASMInvokeStatic(
        InternalFunctions.class,
        "and",
        ASMHelper.EMPTY_PARAMETERS,
        double.class,
        double.class
    );

    /**
     * Package-private, unlike the other descriptors, so other generators in this package can emit
     * the double-to-boolean conversion too.
     */
    static final ASMInvokeStatic DOUBLE_2_BOOLEAN = new ASMInvokeStatic(
        InternalFunctions.class,
        "double2boolean",
        ASMHelper.EMPTY_PARAMETERS,
        double.class
    );

    private static final ASMInvokeStatic NOT = new ASMInvokeStatic(
        InternalFunctions.class,
        "not",
        ASMHelper.EMPTY_PARAMETERS,
        double.class
    );

    /**
     * Protected, so subclasses can convert a boolean result back to the double representation that
     * expressions use.
     */
    protected static final ASMInvokeStatic BOOLEAN_2_DOUBLE = new ASMInvokeStatic(
        InternalFunctions.class,
        "boolean2double",
        ASMHelper.EMPTY_PARAMETERS,
        boolean.class
    );


    /**
     * The generator owns no method of its own. Every emit goes to methodsStack.peek(), so the
     * caller must have pushed the target method first.
     */
    private final MethodStackState methodsStack;

    public ASMExpressionGenerator(MethodStackState methodsStack) {
        this.methodsStack = methodsStack;
    }

    /**
     * The five arithmetic operators map to single double instructions. Comparisons and And/Or go
     * through InternalFunctions calls, so their results stay doubles.
     */
    public void afterOperation(IContext.Operator op)  {
        switch (op) {
            case Minus:
                ASMHelper.putOperationDoubleMinus(methodsStack.peek());
                break;
            case Mul:
                ASMHelper.putOperationDoubleMul(methodsStack.peek());
                break;
            case Plus:
                ASMHelper.putOperationDoubleAdd(methodsStack.peek());
                break;
            case Div:
                ASMHelper.putOperationDoubleDiv(methodsStack.peek());
                break;
            case Mod:
                ASMHelper.putOperationDoubleMod(methodsStack.peek());
                break;
            case More:
                IS_G.put(methodsStack.peek());
                break;
            case MoreOrEquals:
                IS_GE.put(methodsStack.peek());
                break;
            case Less:
                IS_L.put(methodsStack.peek());
                break;
            case LessOrEquals:
                IS_LE.put(methodsStack.peek());
                break;
            case Equals:
                IS_EQ.put(methodsStack.peek());
                break;
            case NotEquals:
                IS_NE.put(methodsStack.peek());
                break;
            case Or:
                OR.put(methodsStack.peek());
                break;
            case And:
                AND.put(methodsStack.peek());
                break;
            // Any Operator constant without a case here fails at generation time instead of
            // emitting wrong code.
            default:
                throw new IllegalStateException("Unexpected operation: " + op);
        }
    }

    /**
     * Unlike afterOperation, an unknown unary value falls to the default case and emits nothing,
     * leaving the operand unchanged.
     */
    public void addAfterUnary(IContext.Unary unary) {
        switch (unary) {
            case MINUS:
                ASMHelper.putOperationDoubleNeg(methodsStack.peek());
                break;
            case NOT:
                NOT.put(methodsStack.peek());
                break;
            // Converts to boolean and back, so any number that counts as true ends up as the one
            // double that boolean2double returns for true.
            case IS_TRUE:
                DOUBLE_2_BOOLEAN.put(methodsStack.peek());
                BOOLEAN_2_DOUBLE.put(methodsStack.peek());
                break;
            default:
                break;
        }
    }



}
