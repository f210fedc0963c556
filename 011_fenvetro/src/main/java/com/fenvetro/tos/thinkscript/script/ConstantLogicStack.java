package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class ConstantLogicStack {
    private final Logging log = Logging.getLogging(ConstantLogicStack.class);

    public static class IsConstantState {
        /**
         * Shared result for an empty stack. Its type is null, so it never equals a real Type.
         */
        public static final IsConstantState FALSE = new IsConstantState(null, false, null);

        private final Type type;
        public final boolean isConstant;
        public final String reason;
        public final Token reasonToken;

        public IsConstantState(Type type, boolean isConstant, String reason) {
            this.type = type;
            this.isConstant = isConstant;
            this.reason = reason;
            this.reasonToken = null;
        }

        public IsConstantState(Type type, boolean isConstant, String reason, Token reasonToken) {
            this.type = type;
            this.isConstant = isConstant;
            this.reason = reason;
            this.reasonToken = reasonToken;
        }

        @Override
        public String toString() {
            // Type and reasonToken are left out of this text.
            return "IsConstantState{" +
                    "isConstant=" + isConstant +
                    ", reason='" + reason + '\'' +
                    '}';
        }
    }

    public enum Type {
        PARAMETER,
        INDEXER,
        DECLARATION
    }

    protected final NamedStack<IsConstantState> isInsideStack = new NamedStack<>("isInsideStack");

    /**
     * Each call must be paired with a {@link #popIsInsideConstantParam} of the same {@link Type}.
     * <p>
     * Variant that also remembers the token that caused the push
     * (otherwise use {@link #pushIsInsideConstantParam(boolean, String, Type)}).
     *
     * @see #popIsInsideConstantParam(String, Type, ErrorHolder)
     */
    public void pushIsInsideConstantParam(boolean isInside, String reason, Token reasonToken, Type type) {
        if (log.debugEnabled()) log.trace("push " + reason + " " + reasonToken);
        isInsideStack.push(new IsConstantState(type, isInside, reason, reasonToken));
    }

    /**
     * Each call must be paired with a {@link #popIsInsideConstantParam} of the same {@link Type}.
     * <p>
     * Variant without a reason token
     * (otherwise use {@link #pushIsInsideConstantParam(boolean, String, Token, Type)}).
     *
     * @see #popIsInsideConstantParam(String, Type, ErrorHolder)
     */
    public void pushIsInsideConstantParam(boolean isInside, String reason, Type type) {
        if (log.debugEnabled()) log.trace("push " + reason);
        isInsideStack.push(new IsConstantState(type, isInside, reason));
    }

    public void verifyAfterProcessing() {
        ASMClassGenerator.verifyStacks(isInsideStack);
    }

    public IsConstantState popIsInsideConstantParam(String location, Type type, ErrorHolder errors) {
        // Popping an empty stack is not an error. It returns FALSE, the same as
        // peekIsInsideConstantParam.
        if (isInsideStack.isEmpty())
            return IsConstantState.FALSE;

        if (log.debugEnabled()) log.trace("pop  " + location);
        IsConstantState result = isInsideStack.pop();
        // A type mismatch means a push and pop were not paired. It throws only while no error has
        // been recorded; once errors exist, the popped entry is returned anyway.
        if (result.type != type && errors.isEmpty())
            throw new IllegalStateException("Unexpected type: " + result.type);

        return result;
    }

    public IsConstantState peekIsInsideConstantParam() {
        // An empty stack reads as "not inside a constant expression".
        if (isInsideStack.isEmpty())
            return IsConstantState.FALSE;

        return isInsideStack.peek();
    }

    // return true if currently we're processing some expression with calculation of constant parts
    // usually in parameters of function calls or indexes
    public boolean isInsideConstantExpression() {
        // Checks every entry, not just the top. One constant entry anywhere in the stack makes the
        // result true, even if entries pushed later are not constant.
        for (IsConstantState state : isInsideStack)
            if (state.isConstant)
                return true;
        return false;
    }

    @Override
    public String toString() {
        // Prints only the depth, not the entries.
        return "ConstantLogicStack{" +
                "size()=" + isInsideStack.size() +
                '}';
    }
}
