package com.fenvetro.rmi;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * One method of a served interface, named by the service and the method's signature, e.g.
 * {@code invoke([I,[[Ljava.lang.Object;)}.
 *
 * @param <T> the method's result type
 */
public final class RMIOperation<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String serviceName;
    private final String signature;

    private RMIOperation(String serviceName, String signature) {
        this.serviceName = serviceName;
        this.signature = signature;
    }

    public static <T> RMIOperation<T> valueOf(String serviceName, Method method) {
        return new RMIOperation<>(serviceName, signatureOf(method));
    }

    static String signatureOf(Method method) {
        return method.getName() + Arrays.stream(method.getParameterTypes()).map(Class::getName)
            .collect(Collectors.joining(",", "(", ")"));
    }

    /**
     * The name a service interface is known by: its {@link RMIServiceInterface#name()}, or its
     * class name.
     */
    static String serviceNameOf(Class<?> serviceInterface) {
        RMIServiceInterface annotation = serviceInterface.getAnnotation(RMIServiceInterface.class);
        return annotation != null && !annotation.name().isEmpty() ? annotation.name() : serviceInterface.getName();
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RMIOperation && serviceName.equals(((RMIOperation<?>) o).serviceName)
            && signature.equals(((RMIOperation<?>) o).signature);
    }

    @Override
    public int hashCode() {
        return serviceName.hashCode() * 31 + signature.hashCode();
    }

    @Override
    public String toString() {
        return serviceName + "#" + signature;
    }
}
