/*
 * Binds one method of a bean to a 16-bit id, a name and parameter types. Construction resolves the
 * matching java.lang.reflect.Method on the descriptor's remote interface. getMethodKey packs the
 * descriptor's bean id and this method id into one int, and the two static helpers split such a
 * key back apart.
 */
package com.fenvetro.tos.invoker;

import java.lang.reflect.Method;

public class BeanMethod {
    // =================== private instance fields ===================

    private final BeanDescriptor beanDescriptor;
    private final int methodId;
    private final String methodName;
    private final Class<?>[] parameterTypes;
    private final Method method;

    // =================== protected constructors ===================

    protected BeanMethod(BeanDescriptor beanDescriptor, int methodId, String methodName, Class<?>... parameterTypes) {
        if (beanDescriptor == null) {
            throw new NullPointerException("Bean descriptor is null.");
        }
        // The method id fills the low 16 bits of the key, so it must lie in 0..65535.
        if ((methodId < 0) || (methodId > 0xFFFF)) {
            throw new IllegalArgumentException("Method id is out of range " + methodId);
        }

        this.beanDescriptor = beanDescriptor;
        this.methodId = methodId;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;

        try {
            // Resolves the method by name and exact parameter types among the interface's public
            // methods.
            method = beanDescriptor.getRemoteInterface().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            // Wrapping the failure in an Error means a descriptor that names a method missing from
            // the interface fails right when it is built.
            throw new ExceptionInInitializerError(e);
        }
    }

    // =================== public methods ===================

    public BeanDescriptor getBeanDescriptor() {
        return beanDescriptor;
    }

    public int getMethodId() {
        return methodId;
    }

    public String getMethodName() {
        return methodName;
    }

    public Class<?>[] getParameterTypes() {
        // Returns the stored array itself, not a copy.
        return parameterTypes;
    }

    public Method getMethod() {
        return method;
    }

    public int getMethodKey() {
        // Bean 3 with method 5 gives (3 << 16) + 5 = 196613. The range checks on both ids keep the
        // two halves from overlapping.
        return (beanDescriptor.getBeanId() << 16) + methodId;
    }

    public static int getBeanIdForMethodKey(int method_key) {
        // The unsigned shift matters when the bean id is 0x8000 or more, because the key is then
        // negative. For example, 0x80000005 >>> 16 gives 0x8000, whereas >> would give a negative
        // number.
        return method_key >>> 16;
    }

    public static int getMethodIdForMethodKey(int method_key) {
        // Keeps the low 16 bits. For example, 196613 & 0xFFFF gives 5.
        return method_key & 0xFFFF;
    }

    // =================== overriding methods ===================

    @Override
    public String toString() {
        return beanDescriptor + "." + methodName;
    }
}
