/*
 * Abstract method writer built on ASM's MethodVisitor at API level ASM7, passing instructions to
 * the wrapped visitor. Besides emitting bytecode, implementations keep a parallel stack of the
 * classes believed to be on the operand stack. Helpers such as putOperation, takeFromStack and the
 * return methods use it to account for what each instruction consumes and produces. Invocation
 * targets are pushed before a call's arguments and popped after them.
 */
package com.fenvetro.tos.thinkscript.asm;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public abstract class ASMMethod extends MethodVisitor {

  public ASMMethod(MethodVisitor mv) {
    super(Opcodes.ASM7, mv);
  }

  public abstract void assignField(ASMFieldReference field, ASMsomething value);

  /**
   * only pushes this instance on to stack
   */

  @Deprecated
  public abstract void preAssignField();

  public abstract void pushIntParameter(int parameterIndex);

  public abstract void pushDoubleParameter(int parameterIndex);

  public abstract void pushLongParameter(int parameterIndex);

  public abstract void pushObjectParameter(int parameterIndex, Class<?> parameterClass);

  public abstract void pushObjectParameter(int parameterIndex);

  /**
   * Offset 0 is the top entry; larger offsets look deeper.
   */
  public abstract Class<?> getOnStackType(int offset);

  public abstract Class<?> getOnStackType();

  public abstract void putOperation(int opcode, Class<?> afterOperationOnStackType, Class<?>... expectedOnStackType);

  public abstract void setOnStackType(Class<?> type, String reason);

  /**
   * Expected classes are listed bottom to top, in the same order as a method's parameters.
   */
  public abstract void takeFromStack(Class<?>... expectedClasses);

  public abstract Class<?> onStackPop();

  public abstract void putIf(int ifcode, Label label);

  public abstract void returnDouble();

  public abstract void returnInt();

  public abstract void returnLong();

  public abstract void returnBoolean();

  public abstract void returnObject();

  public abstract void returnVoid();

  public abstract void endMethod();

  /**
   * Syntax sugar: pops from stack as double
   */

  public abstract void putDPop();

  /**
   * Syntax sugar: pops from stack as object
   */

  public abstract void putAPop();

  /**
   * Must balance an earlier pushInvocationTarget made for the same call.
   */
  public abstract void popInvocationTarget();

  /**
   * Pushes invocation target to stack, before method invocation
   *
   * @param field variable, which implements method
   */
  @Deprecated
  public abstract void pushInvocationTarget(ASMInvocationTarget field);

  public abstract ASMClass getAsmClass();

  public abstract boolean isHasReturn();

  public abstract String getName();

  public abstract void setTokens(Token... tokens);

  public abstract void throwException();


  public abstract Class<?>[] getParameters();

}
