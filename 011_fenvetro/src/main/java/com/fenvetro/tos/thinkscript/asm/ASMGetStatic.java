/*
 * Expression node that reads a static field of a loaded class. The static put emits only the
 * GETSTATIC; the instance put also records the field's type as the tracked stack type.
 */
package com.fenvetro.tos.thinkscript.asm;

import org.objectweb.asm.Opcodes;

public class ASMGetStatic implements ASMInvocationTarget {
    private final Class<?> clazz;
    private final String name;
    private final Class<?> type;

    public ASMGetStatic(Class<?> clazz, String name, Class<?> type) {
        this.clazz = clazz;
        this.name = name;
        this.type = type;
    }

    @Override
    public void put(ASMMethod m) {
        put(m, ASMHelper.className(clazz), name, type);
        m.setOnStackType(type, name);
    }

    static public void put(ASMMethod m, String className, String name, Class<?> type) {
        // The stack type is not updated here, so callers such as ASMFieldReferenceImpl set it
        // themselves.
        m.visitFieldInsn(Opcodes.GETSTATIC, className, name, ASMHelper.class2string(type));
    }

    @Override
    public Class<?> getType() {
        return clazz;
    }
}
