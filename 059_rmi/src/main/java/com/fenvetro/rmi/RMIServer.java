package com.fenvetro.rmi;

import com.dxfeed.promise.Promise;
import com.fenvetro.rmi.security.SecurityContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The serving side of an endpoint: the implementations whose operations requests reach.
 */
public class RMIServer {
    private final Map<String, Object[]> services = new ConcurrentHashMap<>();

    RMIServer() {
    }

    /**
     * Serves the interface's methods with the implementation, under the interface's service name.
     */
    public <T> void export(Class<T> serviceInterface, T implementation) {
        services.put(RMIOperation.serviceNameOf(serviceInterface), new Object[] {serviceInterface, implementation});
    }

    /**
     * Runs an operation as the subject and returns its result; an operation that returns a
     * {@link Promise} answers with what the promise completes with, once it does.
     *
     * @throws RMIException when it is not served, or fails
     */
    Object execute(String serviceName, String signature, Object subject, Object[] parameters) throws RMIException {
        Object[] service = services.get(serviceName);
        if (service == null)
            throw new RMIException(RMIExceptionType.OPERATION_NOT_PROVIDED, new IllegalArgumentException(serviceName));
        Method method = null;
        for (Method m : ((Class<?>) service[0]).getMethods())
            if (RMIOperation.signatureOf(m).equals(signature))
                method = m;
        if (method == null)
            throw new RMIException(RMIExceptionType.UNKNOWN_OPERATION, new IllegalArgumentException(serviceName + "#" + signature));
        Method target = method;
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        SecurityContext.getInstance().doAs(subject, () -> {
            try {
                result[0] = target.invoke(service[1], parameters);
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        if (error[0] instanceof InvocationTargetException)
            throw new RMIException(RMIExceptionType.APPLICATION_ERROR, error[0].getCause());
        if (error[0] != null)
            throw new RMIException(RMIExceptionType.EXECUTION_ERROR, error[0]);
        if (result[0] instanceof Promise)
            return awaitPromise((Promise<?>) result[0]);
        return result[0];
    }

    private static Object awaitPromise(Promise<?> promise) throws RMIException {
        CountDownLatch done = new CountDownLatch(1);
        promise.whenDone(p -> done.countDown());
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            promise.cancel();
            throw new RMIException(RMIExceptionType.EXECUTION_ERROR, e);
        }
        if (!promise.hasResult())
            throw new RMIException(RMIExceptionType.APPLICATION_ERROR, promise.getException());
        return promise.getResult();
    }
}
