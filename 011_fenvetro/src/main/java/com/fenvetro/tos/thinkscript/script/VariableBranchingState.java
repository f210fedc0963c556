/*
 * Emits labels and jumps for branching code, keeping one SimpleBranching per IfStatementState. The
 * calls for a statement run in order: beginBranchingIfNeeded emits a conditional jump to the false
 * label. leaveIfNeeded closes the true part and places that false label. finish closes the false
 * part and places the after label. Each step runs at most once per statement, and the last two do
 * nothing if the first never ran.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.HashMap;
import java.util.Map;

class VariableBranchingState {
    private static final Logging log = Logging.getLogging(VariableBranchingState.class);

    final InnerClassRecord branchingFunction;
    /**
     * Keyed by statement identity via HashMap, so repeated calls for the same statement reuse one
     * SimpleBranching and its labels.
     */
    private final Map<IfStatementState, SimpleBranching> simpleBranchings = new HashMap<>();
    private final ASMClassGenerator asmClassGenerator;
    private final BranchingSubGenerator branching;
    private final MethodStackState methodsStack;

    VariableBranchingState(ASMClassGenerator asmClassGenerator, InnerClassRecord branchingFunction,
        BranchingSubGenerator branching)
    {
        this.asmClassGenerator = asmClassGenerator;
        this.branching = branching;
        this.methodsStack = asmClassGenerator.getMethodStackState();
        this.branchingFunction = branchingFunction;
    }

    public void beginBranchingIfNeeded(IfStatementState st, ASMFieldReference condition) {
        if (simpleBranchings.containsKey(st)) {
            // branching for this statement has already been started
            return;
        }
        if (EchoContext.debugBranching) {
            log.debug("putting condition, d=" + branching.nestingLevel() + " " + condition.getName());
        }
        SimpleBranching sb = new SimpleBranching(asmClassGenerator.getASMClass());
        simpleBranchings.put(st, sb);
        // Hands the condition and the false label to the method stack, which emits the test and
        // jump; the false label itself is placed later by leaveIfNeeded.
        asmClassGenerator.methodsStack.takeValueWithIf(condition, sb.falseSection);
    }

    public void leaveIfNeeded(IfStatementState o, Token varName) {
        SimpleBranching sb = simpleBranchings.get(o);
        if (sb == null) {
            return;
        }
        if (sb.falseSectionStarted) {
            return;
        }
        // Setting the flag before emitting anything keeps a second call from placing the same
        // label twice.
        sb.falseSectionStarted = true;
        // Only a value already on the stack is returned here, so an empty stack emits no return
        // before the false label.
        if (methodsStack.peek().getOnStackType() != null) {
            methodsStack.peek().returnDouble();
        }
        if (EchoContext.debugBranching) {
            log.debug(varName + ": starting FALSE label, d=" + branching.nestingLevel() + " " + sb.falseSection);
        }
        methodsStack.peek().visitLabel(sb.falseSection);
    }

    public void finish(IfStatementState o) {
        SimpleBranching sb = simpleBranchings.get(o);
        if (sb == null) {
            return;
        }
        if (sb.afterStarted) {
            return;
        }
        sb.afterStarted = true;
        // Unlike leaveIfNeeded, this always emits a return before the after label.
        methodsStack.peek().returnDouble();
        if (EchoContext.debugBranching) {
            log.debug("finishing branch - adding AFTER label, d=" + branching.nestingLevel() + " " + sb.afterBranch);
        }
        methodsStack.peek().visitLabel(sb.afterBranch);
    }
}
