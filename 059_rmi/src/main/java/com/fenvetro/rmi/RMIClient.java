package com.fenvetro.rmi;

import com.dxfeed.promise.Promise;
import com.fenvetro.rmi.security.SecurityContext;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executor;

/**
 * The calling side of an endpoint: its timeouts, the executor its request listeners run on, and
 * proxies that turn calls of a service interface into remote requests.
 */
public class RMIClient {
    private final RMIEndpoint endpoint;
    private volatile Executor defaultExecutor;
    private volatile long requestSendingTimeout = Long.MAX_VALUE;
    private volatile long requestRunningTimeout = Long.MAX_VALUE;

    RMIClient(RMIEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * The executor that request listeners run on; null runs them on the thread that completes the
     * request.
     */
    public void setDefaultExecutor(Executor executor) {
        this.defaultExecutor = executor;
    }

    Executor getDefaultExecutor() {
        return defaultExecutor;
    }

    /**
     * How long, in ms, a request may wait for a connection before it fails; Long.MAX_VALUE waits
     * without end.
     */
    public void setRequestSendingTimeout(long timeout) {
        this.requestSendingTimeout = timeout;
    }

    long getRequestSendingTimeout() {
        return requestSendingTimeout;
    }

    /**
     * How long, in ms, a sent request may wait for its answer before it fails; Long.MAX_VALUE
     * waits without end.
     */
    public void setRequestRunningTimeout(long timeout) {
        this.requestRunningTimeout = timeout;
    }

    public long getRequestRunningTimeout() {
        return requestRunningTimeout;
    }

    /**
     * A proxy whose methods call the served implementation of the interface and wait for the
     * answer, carrying the subject of {@link SecurityContext}. What the served method throws is
     * thrown again where the method allows it; any other failure comes as a
     * {@link RuntimeRMIException}. A method that returns a {@link Promise} returns one that the
     * answer completes, with the result or with the failure.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProxy(Class<T> serviceInterface) {
        String serviceName = RMIOperation.serviceNameOf(serviceInterface);
        return (T) Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] {serviceInterface},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "RMIProxy[" + serviceName + "]";
                    }
                }
                RMIRequest<Object> request = endpoint.createRequest(SecurityContext.getInstance().getSubject(),
                    RMIOperation.valueOf(serviceName, method), args == null ? new Object[0] : args);
                if (Promise.class.isAssignableFrom(method.getReturnType())) {
                    Promise<Object> promise = new Promise<>();
                    request.setListener(r -> {
                        RMIException e = r.getException();
                        if (e == null)
                            promise.complete(r.getNonBlocking());
                        else
                            promise.completeExceptionally(e.getType() == RMIExceptionType.APPLICATION_ERROR ? e.getCause() : e);
                    });
                    request.send();
                    return promise;
                }
                request.send();
                try {
                    return request.getBlocking();
                } catch (RMIException e) {
                    Throwable cause = e.getCause();
                    if (e.getType() == RMIExceptionType.APPLICATION_ERROR && isThrowable(method, cause))
                        throw cause;
                    throw new RuntimeRMIException(e);
                }
            });
    }

    private static boolean isThrowable(Method method, Throwable t) {
        if (t instanceof RuntimeException || t instanceof Error)
            return true;
        for (Class<?> declared : method.getExceptionTypes())
            if (declared.isInstance(t))
                return true;
        return false;
    }
}
