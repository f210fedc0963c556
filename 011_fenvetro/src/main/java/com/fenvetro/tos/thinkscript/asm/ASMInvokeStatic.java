/*
 * Emits a static method call. Each argument value is pushed in order, then the argument types are
 * taken off the method's tracked type stack from last to first. INVOKESTATIC is then written, and
 * the return type is recorded unless it is void. The descriptor and return type are resolved once,
 * by reflection, in the constructor.
 */
package com.fenvetro.tos.thinkscript.asm;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.Opcodes;

/**
 * Invocation of a static method.
 */
public class ASMInvokeStatic implements ASMInvocationTarget {

  private final Class clazz;
  private final String methodName;
  private final ASMsomething[] paramValues;
  private final String signature;

  private Class<?> returnType;
  private Class[] paramTypes;

  public ASMInvokeStatic(Class aClass, String methodName, ASMsomething[] paramValues, Class... params) {
    this.clazz = aClass;
    this.paramTypes = params;
    this.methodName = methodName;
    this.paramValues = paramValues;
    this.signature = ASMHelper.getMethodSignature(clazz, methodName, params);
    this.returnType = getReturnType(clazz, methodName, params);
  }

  @Override
  public Class getType() {
    return returnType;
  }

  /**
   * Resolves through Class.getMethod, so only public methods, declared or inherited, are found; a
   * missing one becomes an IllegalStateException, which the constructor lets propagate.
   */
  @NotNull
  public static Class<?> getReturnType(Class clazz, String methodName, Class... params) {
    try {
      Method method = clazz.getMethod(methodName, params);
      return method.getReturnType();
    } catch (NoSuchMethodException e) {
      throw new IllegalStateException(e);
    }
  }


  @Override
  public void put(ASMMethod mv) {
    for (ASMsomething paramValue : paramValues) {
      paramValue.put(mv);
    }
    finish(mv);
  }

  /**
   * Public on its own, so a caller that has already pushed the arguments can emit just the call
   * and the type bookkeeping.
   */
  public void finish(ASMMethod mv) {
    ASMInvokeVirtual.takeMethodParams(mv, paramTypes);
    mv.visitMethodInsn(Opcodes.INVOKESTATIC, ASMHelper.className(clazz), methodName, signature);
    if (!returnType.equals(void.class)) {
      mv.setOnStackType(returnType, methodName);
    }
  }
}
