/*
 * Pushes a method parameter, choosing the load instruction that matches its class.
 */
package com.fenvetro.tos.thinkscript.asm;

/**
 * Pushes a method parameter of the given type to stack.
 */
public class ASMParameterReference implements ASMsomething {
  private final int paramIndex;
  private final Class paramClass;

  public ASMParameterReference(int paramIndex, Class paramClass) {
    this.paramIndex = paramIndex;
    this.paramClass = paramClass;
  }

  @Override
  public void put(ASMMethod mv) {
    if(paramClass.equals(int.class)) {
      mv.pushIntParameter(paramIndex);
    } else if(paramClass.equals(double.class)) {
      mv.pushDoubleParameter(paramIndex);
    } else if(paramClass.equals(long.class)) {
      mv.pushLongParameter(paramIndex);
    } else {
      mv.pushObjectParameter(paramIndex, paramClass);
    }
  }
}
