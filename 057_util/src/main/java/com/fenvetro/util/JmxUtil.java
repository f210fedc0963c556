package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers management beans with the platform MBean server.
 */
public class JmxUtil {
    private static final Logging log = Logging.getLogging(JmxUtil.class);

    private JmxUtil() {
    }

    /**
     * Registers the bean under the name {@code <package>:type=<simple class name>}, replacing a
     * bean registered under that name before. A bean that JMX does not accept is left out, and the
     * failure is logged.
     */
    public static void registerMBean(Object mbean) {
        Class<?> c = mbean.getClass();
        String name = c.getPackage() == null ? "default" : c.getPackage().getName();
        try {
            ObjectName objectName = new ObjectName(name + ":type=" + ObjectName.quote(c.getSimpleName().isEmpty() ? c.getName() : c.getSimpleName()));
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            if (server.isRegistered(objectName))
                server.unregisterMBean(objectName);
            server.registerMBean(mbean, objectName);
        } catch (JMException e) {
            log.warn("Cannot register MBean " + c.getName(), e);
        }
    }
}
