/*
 * Code fragment that writes its instructions into the given ASMMethod.
 */
package com.fenvetro.tos.thinkscript.asm;

public interface ASMsomething {
    void put(ASMMethod m);
}
