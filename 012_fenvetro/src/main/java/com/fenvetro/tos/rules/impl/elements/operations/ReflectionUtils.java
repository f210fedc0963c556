/*
 * Reads fields and invokes methods by name through reflection, searching the object's own class
 * first and then each superclass. Fields are matched by name only. Methods are matched by name and
 * by the runtime classes of the arguments, and a primitive parameter accepts an argument whose
 * boxed class reduces to the same box through REDUCE_TYPES. Each member that is found is made
 * accessible before use, so private members are reachable too.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReflectionUtils {
    /**
     * Maps each of six primitive types, and each of their boxes, to the box, so int and Integer
     * both reduce to Integer; byte and short are absent, so parameters of those types never match.
     */
    private static final Map<Class<?>, Class<?>> REDUCE_TYPES = new HashMap<>();

    static {
        Class<?>[] primitives = new Class[]{
                int.class,
                boolean.class,
                char.class,
                long.class,
                double.class,
                float.class
        };

        Class<?>[] primitiveBoxes = new Class[]{
                Integer.class,
                Boolean.class,
                Character.class,
                Long.class,
                Double.class,
                Float.class
        };

        // Relies on both arrays listing the types in the same order.
        for (int i = 0; i < primitives.length; i++) {
            REDUCE_TYPES.put(primitives[i], primitiveBoxes[i]);
            REDUCE_TYPES.put(primitiveBoxes[i], primitiveBoxes[i]);

        }
    }

    /**
     * A null obj fails with NullPointerException in getField; an IllegalAccessException is
     * rethrown unchecked as IllegalStateException.
     */
    public static Object extractField(Object obj, String fieldName) throws NoSuchFieldException {
        Field field = getField(obj, fieldName);
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    public static Field getField(Object obj, String fieldName) throws NoSuchFieldException {
        return getClassField(obj, fieldName, obj.getClass());
    }

    @NotNull
    public static Field getClassField(Object obj, String fieldName, Class<?> clazz) throws NoSuchFieldException {
        Field field = null;
        while (clazz != null) {
            try {
                field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                break;
            } catch (Exception ignored) {
            }
            clazz = clazz.getSuperclass();
        }

        if (field == null) {
            throw new NoSuchFieldException("Class: " + obj.getClass() + " field " + fieldName);
        }
        return field;
    }

    /**
     * The argument list is converted to an array once, and that array is used both to choose the
     * method and to invoke it. The cast to T is unchecked, so a wrong type surfaces as
     * ClassCastException at the caller's assignment. Exceptions thrown by the target arrive
     * wrapped in InvocationTargetException.
     */
    public static <T> T callMethod(Object obj, String name, List<?> arguments) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> clazz = obj.getClass();

        Object[] argarr = arguments.toArray();
        Method method = getMethodRecursive(clazz, name, argarr);

        if (method == null) {
            throw new NoSuchMethodException("Class: " + obj.getClass() + " method " + name);
        }

        method.setAccessible(true);
        return (T) method.invoke(obj, argarr);
    }

    @Nullable
    private static Method getMethodRecursive(Class<?> clazz, String name, Object[] argarr) {
        Method method = null;
        while (clazz != null) {
            method = getMethod(clazz, name, argarr);
            if (method != null) {
                break;
            }
            clazz = clazz.getSuperclass();
        }
        return method;
    }

    @Nullable
    private static Method getMethod(Class<?> clazz, String name, Object[] argarr) {
        // The first compatible overload in getDeclaredMethods order is returned, and that order is
        // unspecified, so with two compatible overloads the choice is not fixed.
        for (Method meth : clazz.getDeclaredMethods()) {
            if (meth.getName().equals(name)) {
                Class<?>[] types = meth.getParameterTypes();
                boolean isGood = checkIfTypesMatch(types, argarr);
                if (isGood) {
                    return meth;
                }
            }
        }
        return null;
    }

    private static boolean checkIfTypesMatch(Class<?>[] types, Object[] values) {
        if (types.length != values.length) {
            return false;
        }

        boolean isGood = true;
        for (int i = 0; i < values.length; i++) {
            // There is no widening: an Integer argument for a long parameter reduces to Integer
            // versus Long and fails. A null argument throws NullPointerException here for a
            // primitive parameter, and fails isInstance for a reference one.
            if (types[i].isPrimitive()) {
                if (!samePrimitives(types[i], values[i].getClass())) {
                    isGood = false;
                    break;
                }
                continue;
            }
            if (!types[i].isInstance(values[i])) {
                isGood = false;
                break;
            }
        }
        return isGood;
    }

    private static boolean samePrimitives(Class<?> a, Class<?> b) {
        Class<?> ar = REDUCE_TYPES.get(a);
        Class<?> br = REDUCE_TYPES.get(b);
        // The null check rejects a parameter type absent from the map.
        return ar != null && ar.equals(br);
    }
}
