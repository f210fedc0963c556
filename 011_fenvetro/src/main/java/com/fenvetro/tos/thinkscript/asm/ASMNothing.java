package com.fenvetro.tos.thinkscript.asm;

/**
 * Empty something: puts nothing.
 */
public class ASMNothing implements ASMsomething {

  /**
   * Emits nothing and leaves the type model unchanged.
   */
  @Override
  public void put(ASMMethod mv) {
  }
}
