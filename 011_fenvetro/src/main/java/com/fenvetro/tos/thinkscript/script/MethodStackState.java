package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMParameterReference;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * This class aims is to hold method stack and information if this method is calculated.
 *
 * Method stack is stack of code blocks (also called "methods").
 * We start method generation from code-block calculateBar and its parameter are references to
 * 2 integers: prices array index and offset to be substracted from prices array index.
 * It gives us possibility to make calculate() using different signature to use it in
 * functions etc.
 * */
public class MethodStackState {
    private final Logging log = Logging.getLogging(MethodStackState.class);

    /**
     * The two stacks are parallel and must stay the same size; push and pop check this first.
     */
    private final NamedStack<ASMMethod> methods = new NamedStack<ASMMethod>("methods");
    private final NamedStack<ASMMethodType> methodTypes = new NamedStack<ASMMethodType>("methodTypes");

    private final NamedStack<?>[] stacksForValidation = {methods, methodTypes};

    /**
     * Converts the value on top of the operand stack to double. Any other type, double included,
     * is left unchanged.
     */
    void cast2DoubleIfNeeded(Class<?> onStackType) {
        if (long.class.equals(onStackType)) {
            ASMHelper.putOperationLong2Double(peek());
        } else if (int.class.equals(onStackType)) {
            ASMHelper.putOperationInt2Double(peek());
        } else if (boolean.class.equals(onStackType)) {
            ASMExpressionGenerator.BOOLEAN_2_DOUBLE.put(peek());
        }
    }

    /**
     * The offset is subtracted from the int already on top of the operand stack before takeValue2
     * is invoked.
     */
    void putOffsetForField(ASMFieldReference fieldRef, ASMFieldReference offsetRef) {
        if (offsetRef != null) {
            offsetRef.put(peek());
            ASMHelper.putOperationIntSub(peek());
        }

        putTakeValueCall(fieldRef);
    }

    void putTakeValueParameters() {
        ASMMethod methodVisitor = peek();
        Class<?>[] parameters = methodVisitor.getParameters();
        // A method whose first two parameters are ints forwards its own bar parameters; any other
        // method passes 0 and 0.
        if (parameters.length >= 2 && parameters[0] == int.class && parameters[1] == int.class) {
            putCurrentBarParams();
        } else {
            new ASMPrimitive(0).put(methodVisitor);
            new ASMPrimitive(0).put(methodVisitor);
        }
    }

    protected void takeValueWithIf(ASMFieldReference reference, Label nextLabel) {
        // double2boolean gives the script's truth value, so only a false condition jumps to
        // nextLabel.
        takeValue(reference);
        ASMExpressionGenerator.DOUBLE_2_BOOLEAN.put(peek());
        peek().putIf(Opcodes.IFEQ, nextLabel);
    }

    /**
     * The order matches an invokevirtual call: the target first, then the two int arguments, then
     * the call.
     */
    void takeValue(ASMFieldReference reference) {
        peek().pushInvocationTarget(reference);
        putCurrentBarParams();
        putTakeValueCall(reference);
    }

    void putTakeValueCall(@NotNull ASMFieldReference reference) {
        ASMInvokeVirtual virtual = ASMInvokeVirtual.getInvokeVirtual(
                reference,
                "takeValue2",
                ASMHelper.EMPTY_PARAMETERS, int.class, int.class);
        virtual.putInvoke(peek());
    }

    public void push(ASMMethod m, ASMMethodType type) {
        if (m == null) {
            throw new NullPointerException("method");
        }
        if (log.debugEnabled()) log.trace("push " + type);
        assertMethodStacksOfSameSize();
        methods.push(m);
        methodTypes.push(type);
    }

    public ASMMethod pop(ASMMethodType type) {
        assertMethodStacksOfSameSize();
        if (log.debugEnabled()) log.trace("pop " + type);
        ASMMethodType actualType = methodTypes.pop();
        if (actualType != type) {
            throw new RuntimeException(type + " requested but got " + actualType);
        }
        return methods.pop();
    }

    public ASMMethod peek() {
        // An empty stack raises NoMethodOnStackException rather than EmptyStackException.
        if (methods.isEmpty()) throw new NoMethodOnStackException();
        return methods.peek();
    }

    public int getStackDepthForMethod(ASMMethod method) {
        // This is the index from the bottom of the topmost occurrence, or -1 if the method is not
        // on the stack.
        return methods.lastIndexOf(method);
    }

    public boolean isEmpty() {
        return methods.isEmpty();
    }

    /**
     * Puts the first two int parameters of the current method onto the stack.
     */
    public void putCurrentBarParams() {
        ASMMethod mv = peek();
        new ASMParameterReference(0, int.class).put(mv);
        new ASMParameterReference(1, int.class).put(mv);
    }

    /*
    This method is called for every method processed during code generation to analyse stacks after each method generation ends
    */
    public void afterProcessing() {
            ASMClassGenerator.verifyStacks(stacksForValidation);
    }

    private void assertMethodStacksOfSameSize() {
        if (methods.size() != methodTypes.size()) {
            throw new IllegalStateException();
        }
    }

    public static enum ASMMethodType {
        CALCULATE_BAR,
        CALCULATE_GUI,
        INIT_FUNCTIONS,
        INIT_CONSTANTS,
        INIT_STRINGS,
        BRANCHING_FUNCTION,
        FOLD_ACCUMULATOR,
        FOLD_FROM,
        FOLD_TO,
        FOLD_WHILE,
        FOLD_EXPRESSION,
        ASSIGNMENT,
        DH_FUNC_PARAM,
        INIT_INDEXERS,
        CONDITION
    }
}
