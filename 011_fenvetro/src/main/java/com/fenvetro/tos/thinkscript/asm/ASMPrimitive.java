/*
 * Wraps one constant so it can be pushed onto the operand stack of a method being built, then
 * records the type that now sits on that stack. The static factories fix the declared type.
 * getType reports that declared type, and put uses it only when the value is null.
 */
package com.fenvetro.tos.thinkscript.asm;

import static org.objectweb.asm.Opcodes.ACONST_NULL;

public class ASMPrimitive implements ASMInvocationTarget
{
    private final Object value;
    private final Class type;

    public ASMPrimitive(Object value, Class type)
    {
        this.value = value;
        this.type = type;
    }

    public ASMPrimitive(Object value)
    {
        // Picks the declared type from the value alone: an Integer gives int.class, and anything
        // else, including null or a Double, gives String.class.
        this(value, value instanceof Integer ? int.class : String.class);
    }

    public static ASMsomething[] singleton(Object value)
    {
        return new ASMsomething[]{new ASMPrimitive(value)};
    }

    @Override
    public void put(ASMMethod mv)
    {
        if (value == null)
            mv.visitInsn(ACONST_NULL);
        else
            mv.visitLdcInsn(value);
        // The recorded stack type follows the runtime value rather than the declared type. For
        // example, new ASMPrimitive(2.5) records double even though getType returns String.class.
        if (value == null)
            mv.setOnStackType(type, "null primitive");
        else if (value instanceof Boolean)
            mv.setOnStackType(boolean.class, "primitive");
        else if (value instanceof Double)
            mv.setOnStackType(double.class, "primitive " + value);
        else if (value instanceof Integer)
            mv.setOnStackType(int.class, "primitive");
        else if (value instanceof Long)
            mv.setOnStackType(long.class, "primitive");
        else
            mv.setOnStackType(value.getClass(), "primitive");
    }

    public static ASMPrimitive valueOf(final String value)
    {
        return new ASMPrimitive(value, String.class);
    }

    public static ASMPrimitive valueOf(final boolean value)
    {
        return new ASMPrimitive(value, boolean.class);
    }

    public static ASMPrimitive valueOf(final int value)
    {
        return new ASMPrimitive(value, int.class);
    }

    @Override
    public Class getType()
    {
        return type;
    }
}
