/*
 * Emits an assignment to a field in steps: begin calls preAssignField, body also pushes the value,
 * and finishAssignment writes it. A static field is stored through the reference's staticAssign;
 * an instance field gets a PUTFIELD. finishAssignment needs the value already pushed, so body, or
 * begin followed by the caller's own push, must come first.
 */
package com.fenvetro.tos.thinkscript.asm;

import org.objectweb.asm.Opcodes;

public class ASMFieldAssignment {
    private final ASMFieldReference field;
    private final ASMMethod method;

    public ASMFieldAssignment(ASMFieldReference field, ASMMethod method) {
        this.field = field;
        this.method = method;
    }

    public void begin() {
        method.preAssignField();
    }

    public void body(ASMsomething value) {
        begin();
        value.put(method);
    }

    public void finishAssignment() {
        if (field.isStatic()) {
            field.staticAssign(method);
        } else {
            method.takeFromStack(field.getType());
            // A field owned by another class than the emitting method's is reached by first
            // loading this$0.
            if (!method.getAsmClass().getFullClassName().equals(field.getOwner().getFullClassName())) {
                ASMFieldReferenceImpl.addThis0(method, field.getOwner());
            }
            method.visitFieldInsn(Opcodes.PUTFIELD, field.getOwner().getFullClassName(),
                    field.getName(),
                    ASMHelper.class2string(field.getType()));
        }

    }
}
