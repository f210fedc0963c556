/*
 * Emits one operation on a single operand. The operand's code goes first so its value is on the
 * stack, then ASMMethod.putOperation applies the opcode with the result class and the parameter
 * classes.
 */
package com.fenvetro.tos.thinkscript.asm;

public class ASMUnary implements ASMsomething
{
    private final ASMsomething field;
    private final Class<Integer> clazz;
    private final int opcode;
    private final Class[] params;

    public ASMUnary(ASMsomething field, Class<Integer> clazz, int opcode, Class... params)
    {
        this.field = field;
        this.clazz = clazz;
        this.opcode = opcode;
        this.params = params;
    }

    @Override
    public void put(ASMMethod m)
    {
        field.put(m);
        m.putOperation(opcode, clazz, params);
    }
}
