/*
 * Emits object construction. NEW and DUP leave two references to the new, uninitialized object,
 * and then the arguments are pushed. INVOKESPECIAL on <init> consumes one reference and the
 * arguments, and the remaining reference is recorded on the type stack as clazz. start is public
 * and static, so callers can emit NEW and DUP themselves and call finish later.
 */
package com.fenvetro.tos.thinkscript.asm;

import java.util.Arrays;

import org.objectweb.asm.Opcodes;

public class ASMNewStatement implements ASMsomething {

  private static final Class<?>[] EMPTY_PARAMETER_TYPES = new Class[0];

  private final Class<?> clazz;
  private final String className;
  private final String methodSignature;
  private final Class<?>[] parameterTypes;
  private final ASMsomething[] parameters;


  public ASMNewStatement(Class<?> clazz) {
    this(clazz, EMPTY_PARAMETER_TYPES);
  }

  public ASMNewStatement(Class<?> clazz, Class<?>[] parameterTypes, ASMsomething... parameters) {
    this(ASMHelper.className(clazz), ASMHelper.getConstructorSignature(parameterTypes), parameters, clazz, parameterTypes);
  }

  public ASMNewStatement(String className, Class<?> clazz, String methodSignature, ASMsomething... parameters) {
    // Parameter types here are the runtime classes of the argument objects themselves; finish uses
    // them only to take one tracked entry per argument.
    this(className, methodSignature, parameters, clazz, getParameterTypes(parameters));
  }

  private ASMNewStatement(String className, String methodSignature, ASMsomething[] parameters, Class<?> clazz, Class<?>... parameterTypes) {
    this.className = className;
    this.methodSignature = methodSignature;
    // Both arrays are copied, so later changes to the caller's arrays do not affect emission.
    this.parameters = Arrays.copyOf(parameters, parameters.length);
    this.clazz = clazz;
    this.parameterTypes = Arrays.copyOf(parameterTypes, parameterTypes.length);
  }

  @Override
  public void put(ASMMethod mv) {
    start(mv, className);
    finish(mv);
  }

  public void finish(ASMMethod mv) {
    for (ASMsomething parameter : parameters) {
      parameter.put(mv);
    }
    for (int i = parameterTypes.length - 1; i >= 0; i--) {
      mv.takeFromStack(parameterTypes[i]);
    }
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, className, "<init>", methodSignature);
    // NEW and DUP record no types, so only the constructed object is added after the call.
    mv.setOnStackType(clazz, className);
  }

  public static void start(ASMMethod mv, String className) {
    mv.visitTypeInsn(Opcodes.NEW, className);
    mv.visitInsn(Opcodes.DUP);
  }

  private static Class<?>[] getParameterTypes(ASMsomething... parameters) {
    return Arrays.stream(parameters).map(Object::getClass).toArray(Class[]::new);
  }

}
