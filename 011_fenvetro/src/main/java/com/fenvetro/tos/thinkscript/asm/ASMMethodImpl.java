/*
 * Concrete method writer that forwards every instruction to the wrapped ASM visitor while keeping
 * a model of the operand stack. Each pushed value records a class and a reason string on two
 * parallel stacks, and the consuming helpers pop both together. A separate stack holds the
 * receivers of pending instance calls. After endMethod, any call that runs validateState throws.
 * When assembler logging is on, each instruction is written to the debug log with a running
 * counter.
 */
package com.fenvetro.tos.thinkscript.asm;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.EchoContext;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Stack;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Single ASM method in class (one of functions or constructors or other methods)
 */

public class ASMMethodImpl extends ASMMethod {

  private static final Logging log = Logging.getLogging(ASMMethodImpl.class);
  /**
   * Shared empty default, so the tokens start non-null before setTokens is called.
   */
  private static final Token[] TOKENS = {};

  private final ASMClass clazz;
  /**
   * Used for logging
   */
  private int operationsCount;

  /**
   * Method name
   */
  private final String name;
  /**
   * Method parameter types
   */
  private final Class<?>[] parameters;

  /**
   * Type history [ Object, double, long, int  ...]
   */
  private final Stack<Class<?>> onStackType = new Stack<Class<?>>();
  /**
   * History of reasons, parallel to the type history
   */
  private final Stack<String> onStackTypeReason;
  /**
   * Does method has 'return ...' statement
   */
  private boolean hasReturn;

  /**
   * Receivers pushed by pushInvocationTarget and not yet consumed; nested calls stack up, so an
   * inner call's receiver is popped before the outer one's.
   */
  private final Stack<ASMInvocationTarget> invocationTargets = new Stack<ASMInvocationTarget>();
  /**
   * AST tokens, linked to method
   */
  private Token[] tokens = TOKENS;

  /**
   * Set by endMethod; once true, validateState rejects further instructions.
   */
  private boolean methodEnded;

  public ASMMethodImpl(MethodVisitor mv, ASMClass clazz, String name, Class<?>... parameters) {
    super(mv);
    this.clazz = clazz;
    this.name = name;
    this.parameters = parameters;
    // Filled in lockstep with onStackType; setOnStackType and onStackPop keep the two sizes equal.
    onStackTypeReason = new Stack<String>();
  }

  @Override
  public Class<?>[] getParameters() {
    return parameters;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean isHasReturn() {
    return hasReturn;
  }

  @Override
  public ASMClass getAsmClass() {
    return clazz;
  }

  @Override
  public String toString() {
    return name + "@" + clazz.getReadableName();
  }

  @Override
  public void visitInsn(int opcode) {
    validateState();
    // The constant doubles are the only instructions whose result type visitInsn records itself;
    // other pushes are recorded by their callers.
    if (opcode == Opcodes.DCONST_1 || opcode == Opcodes.DCONST_0) {
      setOnStackType(double.class, "DCONST");
    }
    if (EchoContext.isLoggingAssembler) {
      echo("visitInsn " + opCode(opcode));
    }
    super.visitInsn(opcode);
  }

  private void echo(String message) {
    // The counter advances only on echoed instructions, so the numbers count logged operations.
    log(operationsCount++ + ": " + message);
  }

  /**
   * Used only for logging and called only when assembler logging is on. Any opcode not listed
   * throws IllegalArgumentException before the instruction reaches the wrapped visitor, so new
   * opcodes need a case here once logging is used.
   */
  private String opCode(int opcode) {
    logMethod();
    switch (opcode) {
    case Opcodes.ILOAD:
      return "ILOAD";
    case Opcodes.LLOAD:
      return "LLOAD";
    case Opcodes.DLOAD:
      return "DLOAD";
    case Opcodes.ALOAD:
      return "ALOAD";
    case Opcodes.ACONST_NULL:
      return "ACONST_NULL";
    case Opcodes.DCONST_1:
      return "DCONST_1";
    case Opcodes.DCONST_0:
      return "DCONST_0";
    case Opcodes.DSUB:
      return "DSUB";
    case Opcodes.DADD:
      return "DADD";
    case Opcodes.DDIV:
      return "DDIV";
    case Opcodes.DMUL:
      return "DMUL";
    case Opcodes.DREM:
      return "DREM";
    case Opcodes.DRETURN:
      return "DRETURN";

    case 3:
      return "DCONST_0";
    case 4:
      return "DCONST_1";

    case Opcodes.IFEQ:
      return "IFEQ";
    case Opcodes.IFNE:
      return "IFNE";
    case Opcodes.IFGE:
      return "IFGE";
    case Opcodes.IFGT:
      return "IFGT";
    case Opcodes.IFLT:
      return "IFLT";
    case Opcodes.IFLE:
      return "IFLE";
    case Opcodes.IADD:
      return "IADD";
    case Opcodes.ISUB:
      return "ISUB";
    case Opcodes.INEG:
      return "INEG";
    case Opcodes.DNEG:
      return "DNEG";

    case Opcodes.IRETURN:
      return "IRETURN";
    case Opcodes.ARETURN:
      return "ARETURN";
    case Opcodes.LRETURN:
      return "LRETURN";
    case Opcodes.RETURN:
      return "RETURN";
    case Opcodes.POP:
      return "POP";
    case Opcodes.POP2:
      return "POP2";
    case Opcodes.DUP:
      return "DUP";
    case Opcodes.GOTO:
      return "GOTO";
    case Opcodes.D2I:
      return "D2I";
    case Opcodes.L2D:
      return "L2D";
    case Opcodes.I2D:
      return "I2D";
    case Opcodes.D2L:
      return "D2L";
    case Opcodes.DCMPL:
      return "DCMPL";
    case Opcodes.DCMPG:
      return "DCMPG";
    case Opcodes.ATHROW:
      return "ATHROW";
    case Opcodes.GETFIELD:
      return "GETFIELD";
    case Opcodes.PUTFIELD:
      return "PUTFIELD";
    case Opcodes.GETSTATIC:
      return "GETSTATIC";
    case Opcodes.PUTSTATIC:
      return "PUTSTATIC";
    case Opcodes.INVOKEVIRTUAL:
      return "INVOKEVIRTUAL";
    case Opcodes.INVOKESPECIAL:
      return "INVOKESPECIAL";
    case Opcodes.INVOKESTATIC:
      return "INVOKESTATIC";
    case Opcodes.INVOKEINTERFACE:
      return "INVOKEINTERFACE";

    case Opcodes.NEW:
      return "NEW";
    case Opcodes.CHECKCAST:
      return "CHECKCAST";

    default:
      throw new IllegalArgumentException("no OPCODE for " + opcode);
    }
  }

  private void logMethod() {
    if (EchoContext.isLoggingAssembler) {
      log("    " + name + " " + clazz);
    }
  }

  @Override
  public void visitVarInsn(int opcode, int varIndex) {
    if (EchoContext.isLoggingAssembler) {
      echo("visitVarInsn " + opCode(opcode) + " " + varIndex);
    }
    super.visitVarInsn(opcode, varIndex);
  }

  @Override
  public void visitTypeInsn(int opcode, String type) {
    if (EchoContext.isLoggingAssembler) {
      echo("visitTypeInsn " + opCode(opcode) + " " + type);
    }
    super.visitTypeInsn(opcode, type);
  }

  @Override
  public void visitFieldInsn(int opcode, String owner, String name, String desc) {
    if (EchoContext.isLoggingAssembler) {
      echo("visitFieldInsn " + opCode(opcode) + " " + owner + " " + name + " " + desc);
    }
    super.visitFieldInsn(opcode, owner, name, desc);
  }

  @Override
  public void visitMethodInsn(int opcode, String owner, String name, String desc) {
    if (EchoContext.isLoggingAssembler) {
      echo("visitMethodInsn " + opCode(opcode) + " " + owner + " " + name + " " + desc);
    }
    super.visitMethodInsn(opcode, owner, name, desc);
  }

  public static void log(String msg) {
    log.debug(msg);
  }

  @Override
  public void visitJumpInsn(int opcode, Label label) {
    validateState();
    if (EchoContext.isLoggingAssembler) {
      echo("visitJumpInsn " + opCode(opcode) + " " + label);
    }
    super.visitJumpInsn(opcode, label);
  }

  @Override
  public void visitLabel(Label label) {
    // Labels must be ASMLabelImpl instances; marking them here makes a second placement of the
    // same label throw.
    validateState();
    ((ASMLabelImpl) label).visit();
    logMethod();
    if (EchoContext.isLoggingAssembler) {
      echo("visitLabel "+label);
    }
    super.visitLabel(label);
  }

  @Override
  public void visitLdcInsn(Object value) {
    logMethod();
    if (EchoContext.isLoggingAssembler) {
      echo("visitLdcInsn "+value);
    }
    super.visitLdcInsn(value);
  }

  /**
   * Exceptions from the wrapped visitor are caught and logged only when logging is enabled, so
   * endMethod still goes on to visitEnd.
   */
  @Override
  public void visitMaxs(int maxStack, int maxLocals) {
    try {
      super.visitMaxs(maxStack, maxLocals);
    } catch (Exception e) {
      if (EchoContext.isLoggingEnabled()) {
        log.error("Error: ", e);
      }
    }
  }

  /**
   * Assign value to field. The value is expected to push itself to stack when put.
   */
  @Override
  public void assignField(ASMFieldReference field, ASMsomething onPush) {
    ASMFieldAssignment assignment = new ASMFieldAssignment(field, this);
    assignment.begin();
    assignment.body(onPush);
    assignment.finishAssignment();
  }

  @Override
  public void preAssignField() {
    // Loads slot 0, the current instance in an instance method; no type is recorded.
    visitVarInsn(Opcodes.ALOAD, 0);
  }

  @Override
  public void pushIntParameter(int parameterIndex) {
    // Slot 0 holds the instance, so parameter slots start at 1: pushIntParameter(0) emits ILOAD 1
    // and records int.
    visitVarInsn(Opcodes.ILOAD, 1+parameterIndex);
    setOnStackType(int.class, "Iparam"+parameterIndex);
  }

  @Override
  public void pushDoubleParameter(int parameterIndex) {
    visitVarInsn(Opcodes.DLOAD, 1+parameterIndex);
    setOnStackType(double.class, "Dparam"+parameterIndex);
  }

  @Override
  public void pushLongParameter(int parameterIndex) {
    visitVarInsn(Opcodes.LLOAD, 1+parameterIndex);
    setOnStackType(long.class, "Lparam"+parameterIndex);
  }

  @Override
  public void pushObjectParameter(int parameterIndex, Class<?> parameterClass) {
    // The single-argument overload emits only the load, so the class is recorded here.
    pushObjectParameter(parameterIndex);
    setOnStackType(parameterClass, "Oparam"+parameterClass);
  }

  @Override
  public void pushObjectParameter(int parameterIndex) {
    // Records nothing on the type stack; callers that need tracking use the two-argument form.
    visitVarInsn(Opcodes.ALOAD, 1+parameterIndex);
  }

  @Override
  public Class<?> getOnStackType(int offset) {
    // Returns null instead of throwing when the stack is too shallow: with 2 entries, offset 1
    // gives the bottom entry and offset 2 gives null.
    if(onStackType.size() < 1  + offset) {
      return null;
    }
    return onStackType.get(onStackType.size()-1-offset);
  }

  @Override
  public Class<?> getOnStackType() {
    return getOnStackType(0);
  }

  @Override
  public void putOperation(int opcode, Class<?> afterOperationOnStackType, Class<?>... expectedOnStackType) {
    // Operands leave the tracked stack before the opcode is emitted, and the result is recorded
    // afterwards; a null result type fits instructions that leave nothing, as the pop helpers
    // pass.
    takeFromStack(expectedOnStackType);
    visitInsn(opcode);
    if(afterOperationOnStackType != null) {
      setOnStackType(afterOperationOnStackType, "Operation "+opcode);
    }
  }

  /*
   * ONSTACK
   */

  @Override
  public void setOnStackType(Class<?> type, String reason) {
    onStackType.push(type);
    onStackTypeReason.push(reason);
    // With assembler logging on, prints the whole tracked stack after each push.
    if (EchoContext.isLoggingAssembler) {
      log(">> pushing to stack: " + " " + this + " " + type+": "+ onStackType);
    }
  }

  /**
   * Helper method. Takes parameters from stack
   */
  @Override
  public void takeFromStack(Class<?>... exptedClasses) {
    // Walks from the last expected class because the last operand is on top. Each step removes one
    // entry whatever its class, and an empty stack throws with the missing class in the message.
    for (int i = exptedClasses.length - 1; i >= 0; i--) {
      Class<?> expected = exptedClasses[i];
      if(onStackType.isEmpty()) {
        throw new RuntimeException(name + ": missing parameter: " + expected+" expected on stack but stack empty");
      }
      Class<?> actual = onStackPop();
      if (EchoContext.isLoggingAssembler) {
        log(">> taking from stack: " + this + " " + actual+": "+ onStackType);
      }
    }
  }

  /**
   * Helper method. Pops the top type and its reason
   */
  @Override
  public Class<?> onStackPop() {
    onStackTypeReason.pop();
    return onStackType.pop();
  }

  /*
   *  JUMPS
   */

  @Override
  public void putIf(int ifcode, Label label) {
    // Conditional jumps consume one int entry; GOTO consumes nothing.
    if(ifcode != Opcodes.GOTO) {
      takeFromStack(int.class);
    }
    if (EchoContext.isLoggingAssembler) {
      echo("visitJumpInsn " + opCode(ifcode) + " " + label);
    }
    visitJumpInsn(ifcode, label);
  }

  /*
   * RETURNS
   */

  @Override
  public void returnDouble() {
    hasReturn = true;
    takeFromStack(double.class);
    visitInsn(Opcodes.DRETURN);
  }

  @Override
  public void returnInt() {
    hasReturn = true;
    // A boolean on top is taken as boolean and anything else as int; both return through IRETURN,
    // since booleans are ints in bytecode.
    Class<?> onStack = getOnStackType();
    if (boolean.class.equals(onStack)) {
      takeFromStack(boolean.class);
    } else {
      takeFromStack(int.class);
    }
    visitInsn(Opcodes.IRETURN);
  }

  @Override
  public void returnLong() {
    hasReturn = true;
    takeFromStack(long.class);
    visitInsn(Opcodes.LRETURN);
  }

  @Override
  public void returnBoolean() {
    hasReturn = true;
    takeFromStack(boolean.class);
    visitInsn(Opcodes.IRETURN);
  }

  @Override
  public void returnObject() {
    hasReturn = true;
    takeFromStack(Object.class);
    visitInsn(Opcodes.ARETURN);
  }

  @Override
  public void returnVoid() {
    // Sets hasReturn so that endMethod does not add a second RETURN.
    hasReturn = true;
    visitInsn(Opcodes.RETURN);
  }

  @Override
  public void throwException() {
    // Counts as a method exit, so endMethod adds no trailing return; the thrown object's entry is
    // removed before the instruction is written.
    hasReturn = true;
    takeFromStack(Object.class);
    visitInsn(191);
  }


  @Override
  public void endMethod() {
    // The implicit return is emitted before methodEnded is set, because visitInsn would reject it
    // afterwards.
    if(!hasReturn) {
      returnVoid();
    }
    methodEnded = true;
    visitMaxs(0, 0);
    visitEnd();
  }

  @Override
  public void putDPop() {
    // A double fills two stack words, hence POP2; putAPop uses POP for a single reference.
    putOperation(Opcodes.POP2, null, double.class);
  }

  @Override
  public void putAPop() {
    putOperation(Opcodes.POP, null, Object.class);
  }

  /*
   * INVOCATION TARGET
   */

  @Override
  public void popInvocationTarget() {
    // Throws if no receiver is pending; otherwise drops the receiver and its Object entry from the
    // type stack.
    validateState();
    if (invocationTargets.isEmpty()) {
      throw new RuntimeException("no Invokating Target on stack");
    }
    invocationTargets.pop();
    takeFromStack(Object.class);
  }

  @Override
  public void pushInvocationTarget(ASMInvocationTarget field) {
    validateState();
    // The target is recorded before it emits its own load, so it is already on invocationTargets
    // while its code is written.
    invocationTargets.push(field);
    field.put(this);
  }

  private void validateState() {
    if(methodEnded) {
      throw new IllegalStateException("Method already closed");
    }
  }

  public Token[] getTokens() {
    return tokens;
  }

  @Override
  public void setTokens(Token... tokens) {
    this.tokens = tokens;
  }

}
