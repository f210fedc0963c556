/*
 * Part of the trading server stand-in (stubs/server): the server side of BeanInvoker.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.security.SecurityContext;
import com.fenvetro.security.auth.SessionClosedException;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Runs the client's bean calls. A key is {@code (beanId << 16) + method index} as 048_invoker's
 * descriptors give it: the descriptor of the bean id and its method of that index name the service
 * interface and the method, which runs on this stand-in's implementation of the interface. A failure
 * goes back as an {@link BeanInvoker.ErrorResult}.
 */
class BeanInvokerService implements BeanInvoker {
    private static final Logging log = Logging.getLogging(BeanInvokerService.class);
    private static final String DESCRIPTORS_PACKAGE = ConfigurationDescriptor.class.getPackageName();

    private final Map<Integer, BeanDescriptor> descriptors = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final Sessions sessions;

    BeanInvokerService(Sessions sessions) {
        this.sessions = sessions;
        for (BeanDescriptor descriptor : findDescriptors())
            descriptors.put(descriptor.getBeanId(), descriptor);
    }

    /**
     * Serves the interface's methods with the methods of the same name and parameter types of the
     * answering object; a method it lacks fails with {@link UnsupportedOperationException}.
     */
    <T> void register(Class<T> serviceInterface, Object answers) {
        Map<Method, Method> targets = new ConcurrentHashMap<>();
        Object implementation = Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] {serviceInterface},
            (proxy, method, args) -> {
                Method target = targets.computeIfAbsent(method, m -> findAnswer(answers.getClass(), m));
                if (target == null) {
                    if (method.getDeclaringClass() == Object.class)
                        return method.invoke(answers, args);
                    throw new UnsupportedOperationException("The server stand-in does not answer "
                        + serviceInterface.getSimpleName() + "." + method.getName());
                }
                try {
                    return target.invoke(answers, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
        services.put(serviceInterface, implementation);
    }

    private static Method findAnswer(Class<?> answers, Method method) {
        try {
            Method m = answers.getMethod(method.getName(), method.getParameterTypes());
            return m.getDeclaringClass() == Object.class && method.getDeclaringClass() != Object.class ? null : m;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * @throws SessionClosedException when the calls carry the token of a session this server does
     *                                not hold (it ended, or the server started anew since)
     */
    @Override
    public Object[] invoke(int[] methodKeys, Object[][] methodParameters) {
        if (sessions.isClosed(SecurityContext.getInstance().getSubject()))
            throw new SessionClosedException("The session is closed");
        Object[] results = new Object[methodKeys.length];
        for (int i = 0; i < methodKeys.length; i++)
            results[i] = invoke(methodKeys[i], methodParameters[i]);
        return results;
    }

    private Object invoke(int key, Object[] parameters) {
        BeanDescriptor descriptor = descriptors.get(BeanMethod.getBeanIdForMethodKey(key));
        int methodId = BeanMethod.getMethodIdForMethodKey(key);
        if (descriptor == null || methodId >= descriptor.getMethods().size())
            return error(new UnsupportedOperationException("Unknown method key " + key));
        BeanMethod method = descriptor.getMethods().get(methodId);
        Object service = services.get(descriptor.getRemoteInterface());
        try {
            if (service == null)
                throw new UnsupportedOperationException("The server stand-in does not answer " + method);
            return method.getMethod().invoke(service, parameters);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof UnsupportedOperationException)
                log.warn(cause.getMessage());
            else
                log.info(method + " failed: " + cause);
            return error(cause);
        } catch (IllegalAccessException | IllegalArgumentException | UnsupportedOperationException e) {
            log.warn(method + ": " + e);
            return error(e);
        }
    }

    private static ErrorResult error(Throwable t) {
        return new ErrorResult(t, ErrorCategory.getErrorCategory(t));
    }

    /**
     * The descriptors of 048_invoker: the classes of its descriptor package that hold their
     * instance in a static {@code INSTANCE} field.
     */
    static List<BeanDescriptor> findDescriptors() {
        List<BeanDescriptor> result = new ArrayList<>();
        for (String className : classesOf(DESCRIPTORS_PACKAGE)) {
            try {
                Class<?> c = Class.forName(className);
                if (!BeanDescriptor.class.isAssignableFrom(c))
                    continue;
                Field instance = c.getField("INSTANCE");
                if (Modifier.isStatic(instance.getModifiers()))
                    result.add((BeanDescriptor) instance.get(null));
            } catch (ReflectiveOperationException | LinkageError e) {
                log.warn("Descriptor " + className + " not loaded: " + e);
            }
        }
        return result;
    }

    private static List<String> classesOf(String packageName) {
        List<String> names = new ArrayList<>();
        String path = packageName.replace('.', '/');
        try {
            Enumeration<URL> roots = BeanInvokerService.class.getClassLoader().getResources(path);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0)
                                names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                } else {
                    String[] files = new File(root.toURI()).list();
                    for (String file : files == null ? new String[0] : files)
                        if (file.endsWith(".class"))
                            names.add(packageName + "." + file.substring(0, file.length() - 6));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + packageName, e);
        }
        return names;
    }
}
