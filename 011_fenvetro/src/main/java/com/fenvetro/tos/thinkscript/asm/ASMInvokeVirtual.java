/*
 * Emits an instance method call on a receiver value. The receiver is pushed through
 * ASMMethod.pushInvocationTarget, then each argument. putInvoke removes the argument types from
 * the tracked stack last to first and drops the receiver. It then writes INVOKEINTERFACE or
 * INVOKEVIRTUAL, depending on whether the receiver's class is an interface, and records the return
 * type unless void. The factory methods work out the internal class name, descriptor and return
 * type from the receiver's class when they are not given.
 */
package com.fenvetro.tos.thinkscript.asm;

import java.util.Arrays;

import org.objectweb.asm.Opcodes;

public class ASMInvokeVirtual implements ASMInvocationTarget {

  private final ASMInvocationTarget field;
  private final String className;
  private final ASMsomething[] paramValues;
  private final String methodName;
  private final String methodSignature;
  private final Class<?> returnType;
  private final Class<?>[] paramTypes;

  @Override
  public Class getType() {
    return returnType;
  }

  private ASMInvokeVirtual(ASMInvocationTarget field, String className, ASMsomething[] paramValues, String methodName, String methodSignature, Class<?> returnType, Class<?>... paramTypes) {
    this.field = field;
    this.className = className;
    this.paramValues = paramValues;
    this.methodName = methodName;
    this.methodSignature = methodSignature;
    this.returnType = returnType;
    this.paramTypes = paramTypes;
    // Null argument values are rejected here, when the call is built, rather than when code is
    // emitted.
    for (ASMsomething param : paramValues) {
      if (param == null) {
        throw new IllegalArgumentException("null parameter: " + Arrays.toString(paramTypes));
      }
    }
  }

  @Override
  public void put(ASMMethod mv) {
    pushInvocationTarget(mv);
    for (ASMsomething paramValue : paramValues) {
      paramValue.put(mv);
    }
    putInvoke(mv);
  }

  public void pushInvocationTarget(ASMMethod mv) {
    mv.pushInvocationTarget(field);
  }

  /**
   * The receiver sits below the arguments, so the argument entries must leave the tracked stack
   * before popInvocationTarget takes the receiver's entry.
   */
  public void putInvoke(ASMMethod mv){
    takeMethodParams(mv, paramTypes);
    mv.popInvocationTarget();
    mv.visitMethodInsn(isInterface()? Opcodes.INVOKEINTERFACE : Opcodes.INVOKEVIRTUAL, className, methodName, methodSignature);
    if (!returnType.equals(void.class)) {
      mv.setOnStackType(returnType, methodName);
    }
  }

  private boolean isInterface() {
    return field.getType().isInterface();
  }

  /**
   * Walks backward because the last argument is on top; for parameter types (int, double) it takes
   * the double entry first, then the int.
   */
  protected static void takeMethodParams(ASMMethod mv, Class<?>... paramTypes) {
    for (int i = paramTypes.length - 1; i >= 0; i--) {
      Class<?> type = paramTypes[i];
      mv.takeFromStack(type);
    }
  }

  public static ASMInvokeVirtual getInvokeVirtual(ASMInvocationTarget field, String methodName) {
    return getInvokeVirtual(field, methodName, ASMHelper.EMPTY_PARAMETERS);
  }

  public static ASMInvokeVirtual getInvokeVirtual(ASMInvocationTarget field, String methodName, ASMsomething[] paramValues, Class<?>... paramTypes) {
    if (field == null) {
      throw new NullPointerException("field");
    }
    // The return type comes from the receiver class's public methods; an unknown name or parameter
    // list throws IllegalStateException.
    Class<?> returnParameter = ASMInvokeStatic.getReturnType(field.getType(), methodName, paramTypes);
    return getInvokeVirtual(returnParameter, field, methodName, paramValues, paramTypes);
  }

  public static ASMInvokeVirtual getInvokeVirtual(String className, String signature, Class<?> returnType, ASMInvocationTarget field, String methodName, ASMsomething[] paramValues, Class<?>... paramTypes) {
    return new ASMInvokeVirtual(field, className ,paramValues, methodName, signature, returnType, paramTypes);
  }

  public static ASMInvokeVirtual getInvokeVirtual(Class<?> returnType, ASMInvocationTarget field, String methodName, ASMsomething[] paramValues, Class<?>... paramTypes) {
    return getInvokeVirtual(ASMHelper.className(field.getType()), ASMHelper.getMethodSignature(field.getType(), methodName, paramTypes), returnType, field, methodName, paramValues, paramTypes);
  }
}
