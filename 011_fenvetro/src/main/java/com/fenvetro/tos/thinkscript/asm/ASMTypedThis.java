/*
 * Pushes the receiver of the current method, which is local slot 0, and records its stack type.
 */
package com.fenvetro.tos.thinkscript.asm;

import static org.objectweb.asm.Opcodes.ALOAD;

public class ASMTypedThis implements ASMInvocationTarget
{
    private Class clazz;

    public ASMTypedThis(Class clazz)
    {
        this.clazz = clazz;
    }

    @Override
    public void put(ASMMethod mv)
    {
        // When the generated class has an outer class, ASMHelper.putParentOuterClass is applied
        // after the load and the stack type is recorded only as Object. Otherwise the type is
        // clazz, which getType also returns.
        if (mv.getAsmClass().getOuterClass() != null)
        {
            mv.visitVarInsn(ALOAD, 0);
            ASMHelper.putParentOuterClass(mv, mv.getAsmClass().getFullClassName(), mv.getAsmClass().getOuterClass());
            mv.setOnStackType(Object.class, "<this>");
        } else
        {
            mv.visitVarInsn(ALOAD, 0);
            mv.setOnStackType(clazz, "<this>");
        }
    }

    @Override
    public Class getType()
    {
        return clazz;
    }
}
