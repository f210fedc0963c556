/*
 * Emits the source's code, then applies ASMHelper.putOperationInt2Double to the value the source
 * left on the stack.
 */
package com.fenvetro.tos.thinkscript.asm;

public class ASMd2i implements ASMsomething
{
    private final ASMsomething source;

    public ASMd2i(ASMsomething source)
    {
        this.source = source;
    }

    @Override
    public void put(ASMMethod method)
    {
        source.put(method);
        ASMHelper.putOperationInt2Double(method);
    }
}
