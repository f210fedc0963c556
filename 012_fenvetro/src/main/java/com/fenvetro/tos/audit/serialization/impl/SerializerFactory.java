/*
 * Holds two static registries for the audit serializers. The first maps classes to Serializer
 * instances and is seeded with Double and Boolean at class load. The second is the set of classes
 * DefaultSerializer walks field by field. getSerializer resolves a class to its exact serializer,
 * then to one registered for an interface it directly implements, then to the shared
 * DefaultSerializer.
 */
package com.fenvetro.tos.audit.serialization.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SerializerFactory {
    private static final Map<Class<?>, Serializer<?>> THREAD_SAFE_SERIALIZERS = new HashMap<>();
    /**
     * Membership only makes DefaultSerializer reflect over a class's fields; it adds no per-class
     * serializer.
     */
    private static final Set<Class<?>> REGISTERED_CLASSES = new HashSet<>();
    private static final Serializer<Object> DEFAULT_SERIALIZER = new DefaultSerializer();

    static {
        register(Double.class, new DoubleSerializer());
        register(Boolean.class, new BooleanSerializer());
    }

    private SerializerFactory() {
    }

    public static void registerClass(Class<?> clazz) {
        REGISTERED_CLASSES.add(clazz);
    }

    public synchronized static <T> Serializer<T> getSerializer(Class<? extends T> clazz) {

        if (THREAD_SAFE_SERIALIZERS.containsKey(clazz)) {
            return (Serializer<T>) THREAD_SAFE_SERIALIZERS.get(clazz);
        }

        Serializer<T> serializer = (Serializer<T>) lookupByInterface(clazz);

        if (serializer != null) {
            return serializer;
        }

        return (Serializer<T>) DEFAULT_SERIALIZER;
    }

    public static <T> Serializer<T> getRegisteredSerializer(Class<T> clazz) {
        return (Serializer<T>) THREAD_SAFE_SERIALIZERS.get(clazz);
    }

    public static boolean isRegistered(Class<?> clazz) {
        return REGISTERED_CLASSES.contains(clazz);
    }

    public static void register(Class<?> clazz, Serializer serializer) {
        THREAD_SAFE_SERIALIZERS.put(clazz, serializer);
    }

    /**
     * Only interfaces declared directly by the class are checked, in declaration order; those of
     * superclasses or super-interfaces are not.
     */
    private static Serializer<?> lookupByInterface(Class<?> clazz) {
        Class<?>[] interfaces = clazz.getInterfaces();
        for (Class<?> iface : interfaces) {
            if (THREAD_SAFE_SERIALIZERS.containsKey(iface)) {
                return THREAD_SAFE_SERIALIZERS.get(iface);
            }
        }

        return null;
    }
}
