/*
 * Supplies the byte sizes that ObjectSizeUtil and ObjectSizeContext charge for primitives and
 * primitive arrays, and caches each class's field list, including inherited fields, so that
 * reflection runs once per class.
 */
package com.fenvetro.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * reflection and primitive helpers for {@link ObjectSizeUtil}
 */
@SuppressWarnings("SameParameterValue")
class ObjectSizeUtilHelper {

    private ObjectSizeUtilHelper() { /* no instances */
    }

    static int getPrimitiveSize(Class<?> type) {

        // Fixed sizes: int and float take 4 bytes, double and long 8, short and char 2, byte and
        // boolean 1. Any other primitive, such as void, is rejected.
        if (type == Integer.TYPE || type == Float.TYPE) return Integer.BYTES;

        if (type == Double.TYPE || type == Long.TYPE) return Long.BYTES;

        if (type == Short.TYPE || type == Character.TYPE) return Short.BYTES;

        if (type == Byte.TYPE || type == Boolean.TYPE) return 1;

        throw new IllegalArgumentException("unknown primitive: " + type.getName());
    }

    static long getPrimitiveArraySize(Object o, Class<?> type) {
        assert type.isArray();
        Class<?> component = type.getComponentType();
        assert component.isPrimitive();

        long result;
        // Each branch casts to the exact array type to read its length, then multiplies by the
        // element size; a char[10] gives 10 times 2, that is 20 bytes.
        if (type == int[].class)
            result = ((int[]) o).length * getPrimitiveSize(component);
        else if (type == float[].class)
            result = ((float[]) o).length * getPrimitiveSize(component);
        else if (type == double[].class)
            result = ((double[]) o).length * getPrimitiveSize(component);
        else if (type == long[].class)
            result = ((long[]) o).length * getPrimitiveSize(component);
        else if (type == short[].class)
            result = ((short[]) o).length * getPrimitiveSize(component);
        else if (type == char[].class)
            result = ((char[]) o).length * getPrimitiveSize(component);
        else if (type == byte[].class)
            result = ((byte[]) o).length * getPrimitiveSize(component);
        else if (type == boolean[].class)
            result = ((boolean[]) o).length * getPrimitiveSize(component);
        else {
            throw new IllegalArgumentException("unknown primitive array: " + type.getName());
        }

        return result;
    }

    // caches reflection per class
    static class FieldsByClassCache {
        private final Map<Class<?>, List<Field>> fields = new HashMap<>();

        @NotNull
        List<Field> getAllDeclaredFields(Class<?> type) {

            // Object ends the recursion with an empty list, which is not stored in the cache.
            if (type == Object.class) {
                return Collections.emptyList();
            }

            List<Field> result = fields.get(type);

            if (result != null) {
                // cache hit
                return result;
            }

            // The superclass list is fetched first, from the cache or by recursion, and copied, so
            // inherited fields come before the class's own and the cached parent list is left
            // unchanged.
            result = new ArrayList<>(getAllDeclaredFields(
                type.getSuperclass()));   //"super" (parents) fields are inherited

            // adding "this" class fields of all access levels
            result.addAll(Arrays.asList(type.getDeclaredFields()));


            // The returned list is the cached instance itself, so callers must not modify it.
            fields.put(type, result);

            return result;
        }
    }
}
