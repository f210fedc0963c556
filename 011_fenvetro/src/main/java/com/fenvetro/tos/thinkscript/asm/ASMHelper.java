/*
 * Static toolkit for the code generator. It turns Java classes into JVM internal names and
 * descriptors, and opens methods and constructors on an ASMClass. It also emits arithmetic and
 * conversion instructions through putOperation, which keeps the method's tracked stack type, and
 * saves class bytes to a file. startMethod registers each method in the class's openMethods so
 * ASMClassImpl.visitEnd checks and ends it; the constructor builders here do not register theirs.
 */
package com.fenvetro.tos.thinkscript.asm;

import com.fenvetro.tos.thinkscript.data.ThinkScriptGeneratedCodeFunctions;
import com.fenvetro.util.CloseableUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class ASMHelper {
    public static final ASMsomething[] EMPTY_PARAMETERS = new ASMsomething[0];

    public static final char CLASS_SEPARATOR = '/';
    public static final String PARENT_HOLDER_FIELD = "this$0";
    public static final String CONSTRUCTOR = "<init>";

    private ASMHelper() {
    }

    /**
     * {@link #fixClassName}
     */
    public static String className(Class<?> aClass) {
        // getName keeps $ for nested classes, so java.util.Map$Entry becomes java/util/Map$Entry.
        return fixClassName(aClass.getName());
    }

    public static String fixClassName(String className) {
        return className.replace('.', CLASS_SEPARATOR);
    }

    public static String getMethodSignature(Class<?> returnClass, Class<?>... parameters) {
        return getMethodSignatureWithPrefix(returnClass, "", parameters);
    }

    public static String getConstructorSignature(String outerClass, Class<?>... parameters) {
        // The outer descriptor comes first: outer a/B with an int parameter gives (La/B;I)V.
        return getMethodSignatureWithPrefix(void.class, class2string(outerClass), parameters);
    }

    private static String getMethodSignatureWithPrefix(Class<?> returnClass, String prefix, Class<?>... parameters) {
        // Return double with parameters (int, String) gives (ILjava/lang/String;)D.
        StringBuilder paString = new StringBuilder("(").append(prefix);
        for (Class<?> paClass : parameters) {
            paString.append(class2string(paClass));
        }
        return paString.append(")").
                append(class2string(returnClass)).toString();
    }

    public static String class2string(Class<?> aClass) {
        // Only int, boolean, void, long and double get one-letter codes; every other class goes
        // through the L...; form.
        if (aClass.equals(int.class)) {
            return "I";
        }
        if (aClass.equals(boolean.class)) {
            return "Z";
        }
        if (aClass.equals(void.class)) {
            return "V";
        }
        if (aClass.equals(long.class)) {
            return "J";
        }
        if (aClass.equals(double.class)) {
            return "D";
        }
        return class2string(className(aClass));
    }

    public static String class2string(String className) {
        return "L" + className + ";";
    }

    public static ASMMethod startMethod(ASMClass cw, String methodName, Class<?> returnValue, Class<?>... params) {
        // Methods default to public final.
        int access = Opcodes.ACC_PUBLIC + Opcodes.ACC_FINAL;
        return startMethod(access, cw, methodName, returnValue, params);
    }

    public static ASMMethod startMethod(int access, ASMClass cw, String methodName, Class<?> returnValue, Class<?>... params) {
        if (cw == null) {
            throw new NullPointerException("asmClass");
        }
        MethodVisitor mv = cw.visitMethod(access, methodName, getMethodSignature(returnValue, params), null, null);
        mv.visitCode();
        ASMMethod asmMethod = new ASMMethodImpl(mv, cw, methodName, params);
        // Registering here lets ASMClassImpl.visitEnd check the stack and end this method.
        cw.getOpenMethods().add(asmMethod);
        return asmMethod;
    }

    static ASMMethod startConstructor(String outerClass, ASMClass cw, Class<?>... parameters) {
        String constructorSignature = getConstructorSignature(outerClass, parameters);
        // Access 0 makes the constructor package-private; it is not registered as open, so
        // createInnerClass ends it itself.
        MethodVisitor mv = cw.visitMethod(0,
                CONSTRUCTOR,
                constructorSignature, null, null);
        mv.visitCode();
        return new ASMMethodImpl(mv, cw, CONSTRUCTOR, parameters);
    }

    public static void save(byte[] code, String fileName) {
        if (code == null) {
            throw new NullPointerException("code");
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            out.write(code);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            CloseableUtil.close(out);
        }
    }

    /**
     * Returns {@link ASMParameterReference} for the first constructor parameter
     * whose type is assignable to the given type.
     *
     * @param type required type
     * @return parameter field reference
     * @throws IllegalArgumentException if no such parameter exists
     */
    public static ASMParameterReference createConstructorHeadFieldReference(Class<?> type) {
        Class<?>[] parameters = ThinkScriptGeneratedCodeFunctions.PARAMETERS;
        // The scan follows PARAMETERS order and the first assignable type wins.
        for (int i = 0; i < parameters.length; i++) {
            Class<?> parameter = parameters[i];
            if (type.isAssignableFrom(parameter)) {
                return new ASMParameterReference(i, parameter);
            }
        }
        throw new IllegalArgumentException("Can't find constructor argument field for given type: " + type);
    }

    @NotNull
    public static ASMMethod createRollingConstructor(@NotNull ASMClass classVisitor, int statementsLimit) {
        // The rolling constructor takes PARAMETERS but calls the base class's no-argument
        // constructor.
        ASMMethod mv = declareRollingMethod(classVisitor, statementsLimit,
                CONSTRUCTOR,
                void.class,
                ThinkScriptGeneratedCodeFunctions.PARAMETERS);
        String signature = getMethodSignature(void.class);
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        mv.visitMethodInsn(Opcodes.INVOKESPECIAL, ASMHelper.className(classVisitor.getBaseClass()), CONSTRUCTOR, signature);
        return mv;
    }

    private static ASMMethod declareRollingMethod(ASMClass cw, int statementsLimit, String methodName, Class<?> returnType, Class<?>... params) {
        String signature = getMethodSignature(returnType, params);
        MethodVisitor visitor = cw.visitMethod(Opcodes.ACC_PUBLIC, methodName, signature, null, null);

        // The counter is per method; with statementsLimit 3 the supplier answers false, false,
        // true, and is true again on call 6. A statementsLimit of 0 throws ArithmeticException on
        // the first call.
        AtomicInteger number = new AtomicInteger(0);
        ASMMethod mv = new RollingASMMethod(visitor, cw, methodName, () ->
            (number.incrementAndGet() % statementsLimit) == 0,
                params);
        mv.visitCode();
        return mv;
    }

    public static ASMMethod declareConstructor(ASMClass cw, Class<?>... params) {
        String signature = getMethodSignature(void.class, params);
        // The constructor is public and leaves this loaded for the caller's super call; it is not
        // registered in openMethods.
        MethodVisitor visitor = cw.visitMethod(Opcodes.ACC_PUBLIC, CONSTRUCTOR, signature, null, null);
        ASMMethod mv = new ASMMethodImpl(visitor, cw, CONSTRUCTOR, params);
        mv.visitCode();
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        return mv;
    }

    public static String getConstructorSignature(Class<?>... aClass) {
        return ASMHelper.getMethodSignature(void.class, aClass);
    }

    public static String getMethodSignature(Class<?> clazz, String methodName, Class<?>... params) {
        try {
            // getMethod finds only public methods, inherited ones included; the descriptor uses
            // the reflected return type with the given parameters.
            Method method = clazz.getMethod(methodName, params);
            return ASMHelper.getMethodSignature(method.getReturnType(), params);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void putOperationDoubleMul(ASMMethod mv) {
        mv.putOperation(Opcodes.DMUL, double.class, double.class, double.class);
    }

    public static void putOperationDoubleAdd(ASMMethod mv) {
        mv.putOperation(Opcodes.DADD, double.class, double.class, double.class);
    }

    public static void putOperationDoubleNeg(ASMMethod mv) {
        mv.putOperation(Opcodes.DNEG, double.class, double.class);
    }

    public static void putOperationIntNeg(ASMMethod mv) {
        mv.putOperation(Opcodes.INEG, double.class, int.class);
    }

    public static void putOperationIntAdd(ASMMethod mv) {
        mv.putOperation(Opcodes.IADD, int.class, int.class, int.class);
    }

    public static void putOperationIntSub(ASMMethod mv) {
        mv.putOperation(Opcodes.ISUB, int.class, int.class, int.class);
    }

    public static void putOperationDoubleMinus(ASMMethod mv) {
        mv.putOperation(Opcodes.DSUB, double.class, double.class, double.class);
    }

    public static void putOperationDouble2Int(ASMMethod mv) {
        mv.putOperation(Opcodes.D2I, int.class, double.class);
    }

    public static void putOperationDup(ASMMethod mv) {
        // DUP is emitted directly, so the tracked stack type is not updated.
        mv.visitInsn(Opcodes.DUP);
    }

    public static void putOperationInt2Double(ASMMethod mv) {
        mv.putOperation(Opcodes.I2D, double.class, int.class);
    }

    public static void putOperationLong2Double(ASMMethod mv) {
        mv.putOperation(Opcodes.L2D, double.class, long.class);
    }

    public static void putOperationDoubleDiv(ASMMethod mv) {
        mv.putOperation(Opcodes.DDIV, double.class, double.class, double.class);
    }

    public static void putOperationDoubleMod(ASMMethod mv) {
        mv.putOperation(Opcodes.DREM, double.class, double.class, double.class);
    }

    static void putParentOuterClass(ASMMethod mv, 
            String fullClassName, String outerClass) {
        // Expects an instance of fullClassName on the stack and replaces it with its outer
        // instance read from this$0.
        mv.visitFieldInsn(Opcodes.GETFIELD, fullClassName, ASMHelper.PARENT_HOLDER_FIELD,
                "L" + outerClass + ";");
    }

    public static String getPackageName(Class<?> clazz) {
        String name = clazz.getName();
        // A class in the default package has no dot, so substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int index = name.lastIndexOf('.');
        return name.substring(0, index);
    }

    public static void castDouble2Number(ASMMethod mv, Class<?> primitive) {
        if (!primitive.isPrimitive() || primitive == void.class) {
            throw new IllegalArgumentException("Non-primitive or void class");
        }

        // A double is already on the stack in the target form.
        if (primitive == double.class) {
            return;
        } else if (primitive == int.class) {
            mv.putOperation(Opcodes.D2I, primitive, double.class);
        } else if (primitive == long.class) {
            mv.putOperation(Opcodes.D2L, primitive, double.class);
        } else if (primitive == float.class) {
            mv.putOperation(Opcodes.D2F, primitive, double.class);
        } else if (primitive == short.class) {
            // The JVM has no direct double-to-short, byte or char conversion, so the value goes
            // through int first; for byte, 300.7 becomes 300 by D2I and 44 by I2B.
            mv.putOperation(Opcodes.D2I, int.class, double.class);
            mv.putOperation(Opcodes.I2S, primitive, int.class);
        } else if (primitive == byte.class) {
            mv.putOperation(Opcodes.D2I, int.class, double.class);
            mv.putOperation(Opcodes.I2B, primitive, int.class);
        } else if (primitive == char.class) {
            mv.putOperation(Opcodes.D2I, int.class, double.class);
            mv.putOperation(Opcodes.I2C, primitive, int.class);
        } else {
            // boolean passes the primitive check but matches no branch, so it ends here.
            throw new IllegalStateException("Unexpected type: " + primitive);
        }
    }
}
