/*
 * Holds the single process-wide map from each remote interface class to its BeanDescriptor; the
 * ConcurrentHashMap lets register and get run from several threads without extra locking.
 */
package com.fenvetro.tos.invoker;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public enum BeanDescriptorRegistry {
    INSTANCE;

    private final Map<Class<?>, BeanDescriptor> beanDescriptors;

    private BeanDescriptorRegistry() {
        beanDescriptors = new ConcurrentHashMap<>();
    }

    public void register(BeanDescriptor beanDescriptor) {
        Class<?> remoteInterface = beanDescriptor.getRemoteInterface();
        Object existingValue = beanDescriptors.put(remoteInterface, beanDescriptor);
        // Re-registering the identical instance passes; a different descriptor for that interface
        // throws.
        if (existingValue != null && existingValue != beanDescriptor) {
            throw new IllegalStateException("Overriding " + remoteInterface + " already have " + existingValue);
        }
    }

    public <T> BeanDescriptor get(Class<T> serviceClass) {
        final BeanDescriptor beanDescriptor = beanDescriptors.get(serviceClass);
        // An unregistered class fails here with NullPointerException rather than returning null.
        return Objects.requireNonNull(beanDescriptor);
    }
}
