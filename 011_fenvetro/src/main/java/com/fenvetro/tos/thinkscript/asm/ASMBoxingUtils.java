/*
 * Builds expression nodes that convert between primitives and their java.lang wrapper objects in
 * generated bytecode. Unboxing casts the object to the wrapper class and calls its xxxValue
 * method. Boxing wraps the value in the wrapper's static valueOf. The wrapper class is found from
 * the primitive's name, with int and char as the special cases.
 */
package com.fenvetro.tos.thinkscript.asm;

public class ASMBoxingUtils {

    private static final String VALUE_OF = "valueOf";

    private ASMBoxingUtils() {
    }

    public static ASMsomething unboxIfNeeded(ASMsomething object, Class<?> from) {
        // A non-primitive target needs only a cast node to that class.
        if (!from.isPrimitive()) {
            return new ASMCast(object, from);
        } else {
            // For int this gives java/lang/Integer, method name "intValue" and descriptor "()I",
            // invoked on the object after it has been cast to Integer.
            Class<?> boxed = primitive2Class(from);
            String className = "java/lang/" + primitive2ObjectName(from);
            String methodName = from.getCanonicalName() + "Value";
            return (ASMInvokeVirtual.getInvokeVirtual(className, ASMHelper.getMethodSignature(from), from, new ASMCast(object, boxed), methodName,
                    ASMHelper.EMPTY_PARAMETERS));
        }
    }

    public static long unboxLongFromStack(Object parameter) {
        // The argument must be a Long; another type throws ClassCastException and null throws
        // NullPointerException.
        return ((Long) parameter).longValue();
    }

    public static int unboxIntFromStack(Object parameter) {
            return ((Integer) parameter).intValue();
    }


    /**
     * Returns boxed value if field type is a primitive type or method does nothing
     *
     * @param from   field type
     */
    public static ASMsomething boxIfNeeded(ASMsomething object, Class<?> from) {
        if (!from.isPrimitive()) {
            return object;
        }
        Class<?> clazz = primitive2Class(from);
        // For double this calls Double.valueOf with object as its single argument node.
        return new ASMInvokeStatic(clazz, VALUE_OF, new ASMsomething[] { object }, from);
    }

    public static ASMsomething boxIfNeeded(Class<?> from) {
        if (!from.isPrimitive()) {
            // Returns null for reference types instead of a node.
            return null;
        }
        Class<?> clazz = primitive2Class(from);
        // Passes no argument nodes, unlike the overload above.
        return new ASMInvokeStatic(clazz, VALUE_OF, ASMHelper.EMPTY_PARAMETERS, from);
    }

    private static Class<?> primitive2Class(Class<?> primitive) {
        try {
            String className = primitive2ObjectName(primitive);
            return Class.forName("java.lang." + className);
        } catch (ClassNotFoundException e) {
            // A wrapper name that does not resolve is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String primitive2ObjectName(Class<?> primitive) {
        // int and char are the only primitives whose wrapper is not the capitalized primitive
        // name; double becomes Double and boolean becomes Boolean.
        if (primitive == int.class) {
            return "Integer";
        }
        if (primitive == char.class) {
            return "Character";
        }
        return capitalize(primitive.getCanonicalName());
    }

    private static String capitalize(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }


}
