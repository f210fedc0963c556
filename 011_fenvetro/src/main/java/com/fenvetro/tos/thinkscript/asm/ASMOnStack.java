package com.fenvetro.tos.thinkscript.asm;

/**
 * Value that is already on stack; putting it emits nothing.
 */
public class ASMOnStack implements ASMsomething {

  /**
   * The value is already on the stack, so nothing is emitted or recorded.
   */
  @Override
  public void put(ASMMethod mv) {
  }
}
