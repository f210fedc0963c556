/*
 * Expression node that pushes an inner value and checkcasts it to a target class. The method's
 * tracked stack type changes from the inner value's type to the cast class, so later nodes see the
 * narrowed type.
 */
package com.fenvetro.tos.thinkscript.asm;

public class ASMCast implements ASMInvocationTarget {
    private final ASMsomething value;
    private final Class to;

    public ASMCast(ASMsomething value, Class to) {
        this.value = value;
        this.to = to;
    }

    @Override
    public void put(ASMMethod m) {
        value.put(m);
        m.onStackPop();
        m.visitTypeInsn(192, ASMHelper.className(to)); // Cast
        m.setOnStackType(to, "ASMCast");
    }

    @Override
    public Class getType() {
        return to;
    }
}
