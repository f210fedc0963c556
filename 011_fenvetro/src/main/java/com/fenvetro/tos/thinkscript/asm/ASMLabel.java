/*
 * Jump target marked placed by visit and checked by visitEnd.
 */
package com.fenvetro.tos.thinkscript.asm;

public interface ASMLabel {
  void visitEnd();

  void visit();
}
