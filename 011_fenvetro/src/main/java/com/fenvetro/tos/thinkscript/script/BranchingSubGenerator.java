/*
 * Tracks nested if-statements while bytecode is generated, plus per-variable branching state.
 * addBranch pushes an if with its condition field, afterIfStatementElse marks its false section,
 * and afterIfStatement pops it. Ifs judged constant by IConstantLogic also push onto a second
 * stack, whose entries register labels with ASMPastOffsetHelper at then, else and end. Each
 * assignment is bracketed by beforeAssignment, which puts the variable's branching function on the
 * generator's method stack, and afterAssignment, which removes it.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.util.Pair;

import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

public class BranchingSubGenerator  {
    private static final Logging log = Logging.getLogging(BranchingSubGenerator.class);

    protected final IConstantLogic constantLogic;

    /**
     * Each entry pairs an if's section state with the field holding its condition.
     */
    private final NamedStack<IfPair> ifs = new NamedStack<>("ifs");
    /**
     * Grows only for constant ifs, so it can be shorter than ifs.
     */
    protected final Stack<SimpleBranching> constantIfs = new Stack<>();

    /**
     *  Store info about branches for each variable.
     */
    protected final Map<String, VariableBranchingState> branches = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public BranchingSubGenerator(IConstantLogic constantLogic) {
        this.constantLogic = constantLogic;
    }

    int nestingLevel() {
        return ifs.size();
    }

    /**
     * Every enclosing if is visited. Those still in their true section may open branching for the
     * variable on their condition; those in the false section may leave it. The method pushed by
     * getBranching must be popped by afterAssignment.
     */
    void beforeAssignment(Token varName, ASMClassGenerator asm) {
        VariableBranchingState branch = getBranching(asm, varName);
        for (IfPair pair : ifs) {
            IfStatementState state = pair.first;
            if (state.isTrueSection())
                branch.beginBranchingIfNeeded(state, pair.second);
            else
                branch.leaveIfNeeded(state, varName);

        }
    }

    VariableBranchingState getBranching(ASMClassGenerator asmClassGenerator, Token varName) {
        // The map ignores case, so names differing only in case share one branching state.
        if (branches.containsKey(varName.image)) {
            VariableBranchingState state = branches.get(varName.image);
            // An existing variable re-enters its branching function by pushing its method visitor.
            // A new one starts a function through startFunctionForVariable.
            asmClassGenerator.methodsStack.push(state.branchingFunction.getMethodVisitor(),
                MethodStackState.ASMMethodType.BRANCHING_FUNCTION);
            if (EchoContext.debugBranching) {
                log.debug(varName + ": branch found, depth=" + nestingLevel());
            }
            return state;
        } else {
            InnerClassRecord branchingFunction = asmClassGenerator.startFunctionForVariable(varName,
                MethodStackState.ASMMethodType.BRANCHING_FUNCTION);
            if (EchoContext.debugBranching) {
                log.debug(varName + ": creating branch, d=" + nestingLevel());
            }
            VariableBranchingState state = new VariableBranchingState(asmClassGenerator, branchingFunction,
                this);
            branches.put(varName.image, state);
            return state;
        }
    }

    protected boolean isInsideIfBranching() {
        return !isEmpty();
    }

    void afterIfStatementThen(int currentIndex, ASMPastOffsetHelper pastOffsetHelper, ActionKey key) {
        ASMFieldReference condition = ifs.peek().second;
        // For a constant if, registers the start at currentIndex with a takeValue2 call on the
        // condition field and the innermost constant branching's false-section label. Both stacks
        // must be non-empty here.
        if (constantLogic.isConstantIfStatement(key)) {
            pastOffsetHelper.registerIfStart(currentIndex, new ASMPastOffsetHelper.VirtualCallWithLabel(condition,
                    ASMInvokeVirtual.getInvokeVirtual(condition, "takeValue2", ASMHelper.EMPTY_PARAMETERS, int.class, int.class),
                    constantIfs.peek().falseSection));
        }
    }
    void afterIfStatementElse(int currentIndex, ASMPastOffsetHelper pastOffsetHelper, ActionKey key) {
        ActionKey parent = key.getParent();
        IfStatementState ifStatementState = ifs.peek().first;
        ifStatementState.beginFalseSection();
        // The key belongs to a child of the if statement, so the constant check is made on the
        // parent.
        if (constantLogic.isConstantIfStatement(parent)) {
            // The flag keeps the then-label from being registered twice for one branching.
            if (!constantIfs.peek().falseSectionStarted) {
                SimpleBranching branch = constantIfs.peek();
                pastOffsetHelper.registerIfThen(currentIndex, branch);
                branch.falseSectionStarted = true;
            }
        }
    }

    void addBranch(ActionKey key, ASMFieldReference condition, ASMClassGenerator holder) {
        IfStatementState state = new IfStatementState();
        ifs.add(new IfPair(state, condition));
        if (constantLogic.isConstantIfStatement(key)) {
            constantIfs.push(new SimpleBranching(holder.getASMClass()));
        }
    }

    /**
     * Must follow beforeAssignment for the same variable; otherwise no state is found. Each
     * enclosing if in its false section is finished for this variable before the branching
     * function is popped.
     */
    VariableBranchingState afterAssignment(MethodStackState methodsStack, Token varToken) {
        IfStatementState peek = ifs.peek().first;
        VariableBranchingState state = branches.get(varToken.image);
        for (IfPair pair : ifs) {
            IfStatementState ifStatementState = pair.first;
            if (!ifStatementState.isTrueSection()) {
                state.finish(ifStatementState);
            }
        }
        methodsStack.pop(MethodStackState.ASMMethodType.BRANCHING_FUNCTION);
        return state;
    }

    void afterIfStatement(int currentIndex, ASMPastOffsetHelper pastOffsetHelper, ActionKey key) {
        // The if stack is always popped, but the constant stack only while its top has not yet
        // started its after-branch.
        IfStatementState pop = ifs.pop().first;
        if (constantLogic.isConstantIfStatement(key)) {
            if (!constantIfs.peek().afterStarted) {
                SimpleBranching branch = constantIfs.pop();
                branch.afterStarted = true;
                pastOffsetHelper.registerIfElse(currentIndex, branch.afterBranch);
            }
        }
    }

    public boolean isEmpty() {
        return ifs.isEmpty();
    }
    public void verifyAfterProcessing() {
        ASMClassGenerator.verifyStacks(ifs);
    }
    /**
     * first is the if's section state, second its condition field.
     */
    private static class IfPair extends Pair<IfStatementState, ASMFieldReference> {
        private IfPair(IfStatementState state, ASMFieldReference condition) {
            super(state, condition);
        }
    }
}
