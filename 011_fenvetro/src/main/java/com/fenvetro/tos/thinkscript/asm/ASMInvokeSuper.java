/*
 * Emits a call with INVOKESPECIAL to a base-class method on the current object, bypassing virtual
 * dispatch.
 */
package com.fenvetro.tos.thinkscript.asm;

import org.objectweb.asm.Opcodes;

public class ASMInvokeSuper implements ASMsomething {

  private Class baseClass;
  private ASMTypedThis aThis;
  private String methodName;
  private ASMsomething[] parameters;
  private Class[] paramTypes;

  public ASMInvokeSuper(Class baseClass, ASMTypedThis aThis, String methodName, ASMsomething[] parameters, Class... paramTypes) {
    this.baseClass = baseClass;
    this.aThis = aThis;
    this.methodName = methodName;
    this.parameters = parameters;
    this.paramTypes = paramTypes;
    // Any argument value makes construction fail, so only parameterless base methods can be
    // called.
    if(parameters.length > 0) {
      throw new UnsupportedOperationException("Not implemented");
    }
  }

  @Override
  public void put(ASMMethod mv) {
    aThis.put(mv);
    String className = ASMHelper.className(baseClass);
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, className, methodName, ASMHelper.getMethodSignature(baseClass, methodName, paramTypes));
    // Removes the tracked entry for the receiver pushed by aThis.
    mv.takeFromStack(baseClass);
  }

}
