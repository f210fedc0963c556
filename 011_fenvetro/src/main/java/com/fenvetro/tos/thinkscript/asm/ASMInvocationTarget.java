/*
 * A stack value whose static class picks the method invoked on it.
 */
package com.fenvetro.tos.thinkscript.asm;

public interface ASMInvocationTarget extends ASMsomething {
  Class getType();
}
