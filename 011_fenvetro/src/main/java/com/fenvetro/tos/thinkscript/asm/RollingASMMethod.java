/*
 * Splits a long generated method into a chain of methods. Before each field assignment a supplier
 * is asked whether to roll. If it says yes, a call to a fresh method with the same parameters is
 * emitted, and later assignments go into that method. The field cur holds the method currently
 * receiving code, and it starts as this instance.
 */
package com.fenvetro.tos.thinkscript.asm;

import java.util.Arrays;
import java.util.function.Supplier;

import org.objectweb.asm.MethodVisitor;

public class RollingASMMethod extends ASMMethodImpl {
    private int rollingIndex;
    @SuppressWarnings("NullableProblems")
    private ASMMethod cur = this;
    private final String methodName;
    private final Supplier<Boolean> timeToRoll;

    public RollingASMMethod(MethodVisitor mv, ASMClass clazz, String name, Supplier<Boolean> timeToRoll,
            Class<?>... parameters) {
        super(mv, clazz, name, parameters);
        this.timeToRoll = timeToRoll;
        // A constructor name becomes init, because the JVM reserves angle-bracket names for
        // initializers.
        methodName = "<init>".equals(name) ? "init" : name;
    }

    @Override
    public void assignField(ASMFieldReference field, ASMsomething value) {
        if (timeToRoll.get())
            spawnNewMethod();
        ASMFieldAssignment assignment = new ASMFieldAssignment(field, cur);
        assignment.begin();
        assignment.body(value);
        assignment.finishAssignment();
    }

    private void spawnNewMethod() {
        rollingIndex++;
        String currentMethodName = methodName + rollingIndex;
        ASMsomething[] paramValues = Arrays.stream(cur.getParameters())
                .map(ASMHelper::createConstructorHeadFieldReference)
                .toArray(ASMsomething[]::new);
        String methodSignature = ASMHelper.getMethodSignature(void.class, cur.getParameters());
        ASMTypedThis thisLink = new ASMTypedThis(getAsmClass().getBaseClass());
        ASMInvokeVirtual.getInvokeVirtual(getAsmClass().getFullClassName(), methodSignature, void.class, thisLink,
                currentMethodName, paramValues, cur.getParameters()).put(cur);
        // The first roll leaves the original method open; each later one returns right after
        // calling the next. For example, <init> calls init1, then init1 calls init2 and returns.
        if (rollingIndex != 1)
            cur.returnVoid();
        cur = ASMHelper.startMethod(getAsmClass(), currentMethodName, void.class, cur.getParameters());
        cur.visitCode();
    }
}
