package com.fenvetro.jnlp.platform.impl.unix.mac;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Base handler for invocations of MacOS AppEventListener methods.
 */
@SuppressWarnings("unused")
public class BaseMacInvocationHandler implements InvocationHandler {
    private final Object genericHandler;
    private final Class genericEventClass;

    /**
     * The handler's public methods are matched by name and must take exactly one parameter of
     * genericEventClass. Listener methods with no such counterpart are ignored.
     */
    BaseMacInvocationHandler(Object genericHandler, Class genericEventClass) {
        this.genericHandler = genericHandler;
        this.genericEventClass = genericEventClass;
    }

    /**
     * Every listener method is assumed to receive its native event as the first argument. args[0]
     * is read without checks, so a call with no arguments fails.
     */
    @Override
    public Object invoke(Object proxy, final Method nativeMethod, final Object[] args) throws Throwable {
        // create generic event
        Object event = createGenericEvent(args[0]);

        try {
            // if we have method with same name
            Method m = (genericHandler.getClass()).getMethod(nativeMethod.getName(), genericEventClass);
            // then invoke
            return m.invoke(genericHandler, event);

        } catch (NoSuchMethodException ignored) {
            // generic handler will not be notified
            return null;
        }
    }

    /**
     * Create proxy based InvocationHandler.
     *
     * @param nativeEvent native event passed to the listener.
     * @return Proxy delegator for any GenericEvent
     */
    private Object createGenericEvent(final Object nativeEvent) {
        // Forwards each call on the generic event to the public method of the native event with
        // the same name and parameter types. If no such method exists, getMethod throws
        // NoSuchMethodException to the caller.
        InvocationHandler invocationHandler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Method nativeMethod = nativeEvent.getClass().getMethod(method.getName(), method.getParameterTypes());
                return nativeMethod.invoke(nativeEvent, args);
            }
        };

        // genericEventClass must be an interface visible from this class's loader, or
        // Proxy.newProxyInstance rejects it.
        return Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{genericEventClass},
                invocationHandler);
    }
}
