/*
 * Builds the calcPastRequirement method of the generated class from per-record facts registered
 * earlier. These are if branches, statement boundaries, offsets, assignment names, and variable
 * and indexer accesses. generate walks the records in order and reads each map at the current
 * index. It turns what it finds into calls on the pastOffsetLogc object, plus the jumps and labels
 * of if statements. Whenever the referenced flag of a new statement changes, the code so far calls
 * a freshly started method, and all later records are written into that one. All registration must
 * happen before generate runs.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMInvocationTarget;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.util.IntHashMap;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ASMPastOffsetHelper {

    private final static String MN_BEFORE_REC = "beforeRec";
    /**
     * These two names are shared with ASMOffsetHelper, which passes an offset type before the int
     * value.
     */
    protected final static String MN_RELEASE = "release";
    protected final static String MN_USE = "use";
    private final static String MN_USE_VARIABLE = "useVariable";
    private final static String MN_RELEASE_VARIABLE = "releaseVariable";
    private final static String MN_USE_INDEXER = "useIndexer";

    /**
     * Holds the parameter types for the no-argument calls that chain the generated
     * calcPastRequirement<i> methods.
     */
    private final static Class<?>[] EMPTY_CLASSS = new Class<?>[0];

    private final ASMGeneratorBase asm;

    private final IntHashMap<String> assignmentRecStartByIndex = new IntHashMap<String>();
    private final IntHashMap<String> assignmentEndByIndex = new IntHashMap<String>();
    private final IntHashMap<String> functionStatementByIndex = new IntHashMap<String>();
    private final ASMOffsetHelper offsets = new ASMOffsetHelper();
    private final IntHashMap<ASMFieldReference> indexerAccess = new IntHashMap<ASMFieldReference>();
    private final IntHashMap<ASMFieldReference> variableAccess = new IntHashMap<ASMFieldReference>();
    /**
     * Maps each record index to whether the statement starting there is referenced. Only a change
     * from the previous value opens a new method.
     */
    private final IntHashMap<Boolean> newStatement = new IntHashMap<Boolean>();
    private final IntHashMap<VirtualCallWithLabel> ifStartByIndex = new IntHashMap<VirtualCallWithLabel>();
    private final IntHashMap<SimpleBranching> ifThenByIndex = new IntHashMap<SimpleBranching>();
    private final IntHashMap<Label> ifElseByIndex = new IntHashMap<Label>();

    /**
     * Describes the condition of an if: func is invoked on object, and label is the jump target
     * taken when the condition is false.
     */
    public static class VirtualCallWithLabel {
        public final ASMInvokeVirtual func;
        public final Label label;
        public final ASMFieldReference object;

        public VirtualCallWithLabel(ASMFieldReference object, ASMInvokeVirtual func, Label label) {
            this.func = func;
            this.label = label;
            this.object = object;
        }
    }

    public ASMPastOffsetHelper(ASMGeneratorBase asm) {
        this.asm = asm;
    }

    public void registerIfStart(int index, VirtualCallWithLabel vwl) {
        ifStartByIndex.put(index, vwl);
    }

    public void registerIfElse(int index, Label label) {
        ifElseByIndex.put(index, label);
    }

    public void registerIfThen(int index, SimpleBranching branching) {
        ifThenByIndex.put(index, branching);
    }

    public void registerVariableAccess(int currentIndex, ASMFieldReference var) {
        variableAccess.put(currentIndex, var);
    }

    public void registerIndexerAccess(int index, ASMFieldReference field) {
        indexerAccess.put(index, field);
    }

    public void registerNewStatement(int index, boolean fromReferenced) {
        newStatement.put(index, fromReferenced);
    }

    /**
     * Appends to pastReq a call of m on pastOffsetLogc with fieldReference as its single int
     * argument. A null reference emits nothing.
     */
    public static void putPa(String m, ASMsomething fieldReference, ASMFieldReference pastOffsetLogc,
                             ASMMethod pastReq) {
        if (fieldReference == null)
            return;
        ASMInvokeVirtual.getInvokeVirtual(pastOffsetLogc, m,
                new ASMsomething[] {fieldReference}, int.class).put(pastReq);
    }

    /**
     * Each record's work is emitted in a fixed order: the if condition, any method split,
     * then/else labels, offset calls, beforeRec, save, and finally the variable or indexer access
     * calls.
     */
    public void generate(int recordsCount, ASMFieldReference pastOffsetLogc) {
        ASMMethod pastReq = ASMHelper.startMethod(asm.getASMClass(), "calcPastRequirement", void.class);
        // The method starts by clearing pastOffsetLogc before any record is processed.
        ASMInvokeVirtual.getInvokeVirtual(pastOffsetLogc, "clear").put(pastReq);
        boolean lastStatement = false;
        for (int i = 0; i < recordsCount; i++) {
            VirtualCallWithLabel ifStart = ifStartByIndex.get(i);
            if (ifStart != null) {
                // evaluate the condition at offset 0 and jump to the label when it is zero
                pastReq.pushInvocationTarget(ifStart.object);
                ASMPrimitive.valueOf(0).put(pastReq);
                ASMPrimitive.valueOf(0).put(pastReq);
                ifStart.func.putInvoke(pastReq);
                // The invoke returns a double, but IFEQ tests an int. double2boolean gives the
                // script's truth value, so only a false condition takes the jump.
                ASMExpressionGenerator.DOUBLE_2_BOOLEAN.put(pastReq);
                pastReq.putIf(Opcodes.IFEQ, ifStart.label);
            }

            Boolean stat = newStatement.get(i);
            // lastStatement starts false, so a leading false flag opens no method. For example,
            // flags of true at record 3 and false at record 7 make calcPastRequirement call
            // calcPastRequirement3, which calls calcPastRequirement7.
            if (stat != null && lastStatement != stat) {
                lastStatement = stat;
                String methodName = "calcPastRequirement" + i;
                ASMInvocationTarget field = asm.getThis();
                ASMInvokeVirtual.getInvokeVirtual(asm.getASMClass().getFullClassName(), "()V", void.class, field,
                        methodName, ASMHelper.EMPTY_PARAMETERS, EMPTY_CLASSS).put(pastReq);
                // From here on, pastReq points at the new method, and every later emission lands
                // there.
                pastReq = ASMHelper.startMethod(asm.getASMClass(), methodName, void.class);
                // The new method first tells pastOffsetLogc which referenced state applies to its
                // records.
                ASMInvokeVirtual.getInvokeVirtual(pastOffsetLogc, "setFromReferenced",
                        ASMPrimitive.singleton(stat), boolean.class).put(pastReq);
            }

            SimpleBranching ifThen = ifThenByIndex.get(i);
            if (ifThen != null) {
                // The then-part ends by jumping over the else-part, and the false section's label
                // follows directly.
                pastReq.putIf(Opcodes.GOTO, ifThen.afterBranch);
                pastReq.visitLabel(ifThen.falseSection);
            }
            Label ifElse = ifElseByIndex.get(i);
            if (ifElse != null) {
                pastReq.visitLabel(ifElse);
            }

            // Labels are placed before this record's offset calls, so those calls lie inside the
            // branch that reaches this record.
            offsets.process(i, pastOffsetLogc, pastReq);

            String recBegin = assignmentRecStartByIndex.get(i);
            if (recBegin != null)
                ASMInvokeVirtual.getInvokeVirtual(pastOffsetLogc, MN_BEFORE_REC,
                        new ASMsomething[] {new ASMPrimitive(recBegin)}, String.class).put(pastReq);
            String variableName = assignmentEndByIndex.get(i);
            // When a record has both names, the assignment name wins over the function-statement
            // name, so at most one save call is emitted per record.
            if (variableName == null) {
                variableName = functionStatementByIndex.get(i);
            }
            if (variableName != null) {
                ASMInvokeVirtual.getInvokeVirtual(pastOffsetLogc, "save",
                        ASMPrimitive.singleton(variableName), String.class).put(pastReq);
            }
            ASMFieldReference var = variableAccess.get(i);
            // The indexer's use is emitted between useVariable and releaseVariable of the same
            // name. Without a variable access, the indexer is emitted alone.
            if (var != null) {
                ASMInvokeVirtual.getInvokeVirtual(pastOffsetLogc, MN_USE_VARIABLE,
                        ASMPrimitive.singleton(var.getName()), String.class).put(pastReq);
                ASMFieldReference index = indexerAccess.get(i);
                if (index != null) {
                    putPa(MN_USE_INDEXER, index, pastOffsetLogc, pastReq);
                }
                ASMInvokeVirtual.getInvokeVirtual(pastOffsetLogc, MN_RELEASE_VARIABLE,
                        ASMPrimitive.singleton(var.getName()), String.class).put(pastReq);
            } else {
                ASMFieldReference index = indexerAccess.get(i);
                if (index != null) {
                    putPa(MN_USE_INDEXER, index, pastOffsetLogc, pastReq);
                }
            }
        }
    }

    public void putAssignmentRecStartByIndex(int currentIndex, String image) {
        assignmentRecStartByIndex.put(currentIndex, image);
    }

    public void putAssignmentEndByIndex(int currentIndex, String image) {
        assignmentEndByIndex.put(currentIndex, image);
    }

    public void putFunctionStatemetnEndByIndex(int currentIndex, String image) {
        functionStatementByIndex.put(currentIndex, image);
    }

    /**
     * Callers use this shared ASMOffsetHelper to register offset starts and ends, which generate
     * then processes per record.
     */
    public ASMOffsetHelper getOffsets() {
        return offsets;
    }
}
