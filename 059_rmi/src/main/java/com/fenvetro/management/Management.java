package com.fenvetro.management;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Registers the client's management beans with the platform MBean server.
 */
public class Management {
    private Management() {
    }

    /**
     * Registers the bean under the name, e.g. "Cache:type=Quotes". With a null interface the bean
     * must be a standard MBean itself (class X implementing XMBean).
     *
     * @throws IllegalArgumentException when the name or the bean is not valid
     */
    public static Registration registerMBean(Object mbean, Class<?> mbeanInterface, String name) {
        try {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object bean = mbeanInterface == null ? mbean : new StandardMBean(mbean, (Class) mbeanInterface);
            ManagementFactory.getPlatformMBeanServer().registerMBean(bean, new ObjectName(name));
            return new Registration(false);
        } catch (InstanceAlreadyExistsException e) {
            return new Registration(true);
        } catch (JMException e) {
            throw new IllegalArgumentException("Cannot register MBean " + name, e);
        }
    }

    /**
     * The outcome of a registration.
     */
    public static class Registration {
        private final boolean existed;

        Registration(boolean existed) {
            this.existed = existed;
        }

        /**
         * True when a bean of that name was registered already, and this one was not.
         */
        public boolean hasExisted() {
            return existed;
        }
    }
}
