package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.rmi.RMIEndpoint;
import com.fenvetro.rmi.RMIException;
import com.fenvetro.rmi.RMIOperation;
import com.fenvetro.rmi.RMIRequest;
import com.fenvetro.security.auth.InvalidAuthenticationRequestException;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.security.auth.RestrictedBySegmentException;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.MethodSpec;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Class encapsulates {@link RMIEndpoint rmi-endpoint} and {@link com.fenvetro.rmi.RMIOperation rmi-operation},
 * that are needed to invoke bean method remotely.
 */
public class Invoker {

    private final RMIEndpoint endpoint;
    private final RMIOperation<Object[]> invokeOperation;
    /**
     * Volatile so a token set on one thread is seen by requests created on another.
     */
    private volatile TOSSessionToken sessionId;

    public Invoker(RMIEndpoint endpoint) {
        try {
            this.endpoint = endpoint;
            // The remote method takes a batch: an array of method keys and a matching array of
            // argument arrays.
            Method invokeMethod = BeanInvoker.class.getMethod("invoke", int[].class, Object[][].class);
            invokeOperation = RMIOperation.valueOf(BeanInvoker.class.getName(), invokeMethod);
        } catch (NoSuchMethodException e) {
            // This should never happen
            throw new InternalError(e);
        }
    }

    /**
     * The identifier, that is required to perform invocation requests.
     */
    public void setSessionToken(TOSSessionToken sessionId) {
        this.sessionId = sessionId;
    }

    public TOSSessionToken getSessionToken() {
        return sessionId;
    }

    /**
     * Creates an invocation request
     */
    public RMIRequest<Object[]> createRequest(BeanMethod method, Object[] args) {
        // Sends a batch of one: keys {methodKey}, args {args}; the reply array holds the matching
        // result at index 0. The token is read when the request is created.
        return endpoint.createRequest(sessionId, invokeOperation,
            new Object[] {new int[] {method.getMethodKey()}, new Object[][] {args}});
    }

    public RMIRequest<Object[]> createRequest(MethodSpec request) {
        return createRequest(request.getMethod(), request.getParams());
    }

    /**
     * Sends an invocation request to server asynchronously.
     * @param method - method to be invoked
     * @param params - invocation parameters
     * @param onSuccess - consumer to handle invocation result
     * @param onFailure - consumer to handle exception during invocation
     * @param <T> - the result type
     */
    public <T> void sendRequestAsync(@NotNull BeanMethod method, @NotNull Object[] params, @NotNull Consumer<T> onSuccess,
        @NotNull Consumer<Throwable> onFailure)
    {
        try {
            RMIRequest<Object[]> request = createRequest(method, params);
            // The listener is set before send() so a fast completion cannot be missed.
            request.setListener(req -> {
                if (req.getException() == null) {
                    // Server-side failures come back as an ErrorResult inside a normal reply, not
                    // as a request exception.
                    Object result = ((Object[])req.getNonBlocking())[0];
                    if (result instanceof BeanInvoker.ErrorResult)
                        onFailure.accept(((BeanInvoker.ErrorResult) result).getCause());
                    else
                        onSuccess.accept((T) result);
                } else
                    onFailure.accept(req.getException());
            });
            request.send();
        } catch (Exception e) {
            // Failures while creating or sending go to onFailure too, so this method never throws
            // to the caller.
            onFailure.accept(e);
        }
    }

    /**
     * Sends an invocation request to server and waits for result.
     * @param method - method to be invoked
     * @param params - invocation parameters
     * @param type - the type of invocation result
     * @param <T> - the result type
     * @return the result of wrapped method invocation (if possible)
     * @throws RMIException in case of other network or other type of errors
     */
    public <T> T sendRequestBlocking(@NotNull BeanMethod method, @NotNull Object[] params, @NotNull Class<T> type)
        throws RMIException, PollingException, ConnectionException {
        RMIRequest<Object[]> request = createRequest(method, params);
        request.send();
        // Blocks until the reply arrives; transport failures are thrown as RMIException.
        Object o = request.getBlocking()[0];
        if (o instanceof BeanInvoker.ErrorResult) {
            BeanInvoker.ErrorResult error = (BeanInvoker.ErrorResult) o;
            Throwable cause = error.getCause();
            // Unwraps one RemoteException layer so the real cause is matched below.
            if (cause instanceof RemoteException)
                cause = cause.getCause();
            // Authentication and polling failures keep their types for the caller; an invalid
            // authentication request is reported as invalid credentials, and anything else becomes
            // ConnectionException.
            if (cause instanceof InvalidCredentialsException)
                throw (InvalidCredentialsException) cause;
            else if (cause instanceof RestrictedBySegmentException)
                throw (RestrictedBySegmentException) cause;
            else if (cause instanceof InvalidAuthenticationRequestException)
                throw new InvalidCredentialsException(cause);
            else if (cause instanceof PollingException)
                throw (PollingException) cause;
            else
                throw new ConnectionException(cause);
        }
        // Throws ClassCastException if the result is not of the given type; null passes through.
        return type.cast(o);
    }

}
