/*
 * Describes a remote bean through a bean id, a name, its remote interface and a ServiceType, plus
 * an ordered list of BeanMethods. Subclasses register those methods through addMethod, which hands
 * out sequential method ids starting at 0. BeanMethod packs this bean id and each method id into
 * one int key, which is why both ids are limited to 16 bits. The name defaults to the interface's
 * fully qualified class name, and the type defaults to TRADING.
 */
package com.fenvetro.tos.invoker;

import com.fenvetro.tos.rmi.ServiceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BeanDescriptor {
    // =================== private instance fields ===================

    private final int beanId;
    private final String beanName;
    private final Class<?> remoteInterface;
    private final List<BeanMethod> methods = new ArrayList<BeanMethod>();
    private final ServiceType type;

    /**
     * Holds the id the next addMethod call will assign, starting at 0.
     */
    private int methodId;

    // =================== protected constructors ===================

    protected BeanDescriptor(int beanId, Class<?> remoteInterface) {
        this(beanId, remoteInterface, ServiceType.TRADING);
    }

    /**
     * @deprecated use {@link #BeanDescriptor(int, Class, ServiceType)}
     */
    @Deprecated
    protected BeanDescriptor(int beanId, String beanName, Class<?> remoteInterface) {
        this(beanId, beanName, remoteInterface, ServiceType.TRADING);
    }

    protected BeanDescriptor(int beanId, Class<?> remoteInterface, ServiceType type) {
        this(beanId, remoteInterface.getName(), remoteInterface, type);
    }

    protected BeanDescriptor(int beanId, String beanName, Class<?> remoteInterface, ServiceType type) {
        // The bean id fills the upper 16 bits of BeanMethod.getMethodKey, so it must lie in
        // 0..65535.
        if ((beanId < 0) || (beanId > 0xFFFF)) {
            throw new IllegalArgumentException("Bean id is out of range " + beanId);
        }

        this.beanId = beanId;
        this.beanName = beanName;
        this.remoteInterface = remoteInterface;
        this.type = type;
    }

    // =================== public methods ===================

    public int getBeanId() {
        return beanId;
    }

    public Class<?> getRemoteInterface() {
        return remoteInterface;
    }

    public String getBeanName() {
        return beanName;
    }

    /**
     * @deprecated use {@link #getMethods()} instead
     */
    @Deprecated
    public int getMethodCount() {
        return methods.size();
    }

    /**
     * @deprecated use {@link #getMethods()} instead
     */
    @Deprecated
    public BeanMethod getMethod(int index) {
        return methods.get(index);
    }

    public List<BeanMethod> getMethods() {
        // A read-only view of the live list, so methods added later show up in it.
        return Collections.unmodifiableList(methods);
    }

    // =================== protected methods ===================

    protected BeanMethod addMethod(String methodName, Class<?>... methodParameters) {
        // The post-increment gives the first method id 0, the second 1, and so on. BeanMethod
        // rejects ids above 0xFFFF.
        BeanMethod newMethod = new BeanMethod(this, methodId++, methodName, methodParameters);
        methods.add(newMethod);
        return newMethod;
    }

    // =================== overriding methods ===================

    @Override
    public String toString() {
        return beanName;
    }

    public ServiceType getType() {

        return type;
    }

    public String getServiceName() {
        // Returns the part after the last dot. For example, "com.x.FooBean" gives "FooBean".
        return splitTypeName(getBeanName())[1];
    }

    public static String[] splitTypeName(String name) {
        // For "com.x.FooBean", lastIndexOf gives 5, so p is 6, giving {"com.x.", "FooBean"}. A
        // name without a dot gives p = 0, giving {"", name}.
        int p = name.lastIndexOf('.') + 1; // be careful about lastIndexOf == -1 => 0
        return new String[] {name.substring(0, p), name.substring(p)};

    }
}
