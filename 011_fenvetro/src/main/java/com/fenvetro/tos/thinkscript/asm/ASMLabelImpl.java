/*
 * Jump label that registers itself with its class on creation. It throws when placed a second time
 * and, at visitEnd, if it was never placed.
 */
package com.fenvetro.tos.thinkscript.asm;

import org.objectweb.asm.Label;

/**
* ASM label for jumps
*/
public class ASMLabelImpl extends Label implements ASMLabel {

  private boolean isDefined;
  private final String name;

  public ASMLabelImpl(ASMClass cw, String name) {
    this.name = name;
    cw.addLabel(this);
  }

  @Override
  public void visitEnd() {
    if (!isDefined) {
      throw new RuntimeException("broken label: " + name + " " + this);
    }
  }

  @Override
  public void visit() {
    if (isDefined) {
      throw new IllegalStateException("label already visited " + name + " " + this);
    }
    isDefined = true;
  }
}
