package com.fenvetro.rmi;

import com.fenvetro.io.Marshalled;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * One call of an operation with its arguments. {@link #send()} hands it to the endpoint, which
 * sends it as soon as it is connected; it then completes once with the result or with an
 * {@link RMIException}, and its listener hears of that.
 *
 * @param <T> the result type
 */
public class RMIRequest<T> {
    private final RMIEndpoint endpoint;
    private final Object subject;
    private final RMIOperation<T> operation;
    private final Object[] parameters;

    private RMIRequestState state = RMIRequestState.NEW;
    private RMIRequestListener listener;
    private long sendTime;
    private byte[] message;
    private T result;
    private RMIException exception;
    private RMIResponseMessage responseMessage;

    RMIRequest(RMIEndpoint endpoint, Object subject, RMIOperation<T> operation, Object[] parameters) {
        this.endpoint = endpoint;
        this.subject = subject;
        this.operation = operation;
        this.parameters = parameters;
    }

    public synchronized RMIRequestState getState() {
        return state;
    }

    /**
     * The time send was called, or 0 while the request is new.
     */
    public synchronized long getSendTime() {
        return sendTime;
    }

    /**
     * Set it before {@link #send()}: a request completed before its listener is set is not heard.
     */
    public synchronized void setListener(RMIRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Marshals the subject and the arguments and gives the request to the endpoint. A request is
     * sent once; a second call throws IllegalStateException.
     */
    public void send() {
        synchronized (this) {
            if (state != RMIRequestState.NEW)
                throw new IllegalStateException("Request is already sent: " + this);
            state = RMIRequestState.WAITING_TO_SEND;
            sendTime = System.currentTimeMillis();
        }
        byte[] subjectBytes;
        try {
            subjectBytes = marshal(subject);
        } catch (IOException e) {
            fail(new RMIException(RMIExceptionType.SUBJECT_MARSHALLING_ERROR, e));
            return;
        }
        try {
            message = marshal(new Object[] {operation.getServiceName(), operation.getSignature(), subjectBytes, parameters});
        } catch (IOException e) {
            fail(new RMIException(RMIExceptionType.PARAMETERS_MARSHALLING_ERROR, e));
            return;
        }
        endpoint.send(this);
    }

    /**
     * Waits for the request to complete and returns its result.
     *
     * @throws RMIException when it failed
     */
    public T getBlocking() throws RMIException {
        boolean interrupted = false;
        synchronized (this) {
            while (!state.isCompleted() && !interrupted) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
            cancelOrAbort();
        }
        synchronized (this) {
            if (exception != null)
                throw exception;
            return result;
        }
    }

    /**
     * The result, or null while the request has not succeeded.
     */
    public synchronized T getNonBlocking() {
        return result;
    }

    /**
     * The answer of a request that succeeded, or null.
     */
    public synchronized RMIResponseMessage getResponseMessage() {
        return responseMessage;
    }

    /**
     * The error the request failed with, or null.
     */
    public synchronized RMIException getException() {
        return exception;
    }

    /**
     * Cancels a request that was not sent yet, or stops waiting for the answer of one that was.
     * A completed request stays as it is.
     */
    public void cancelOrAbort() {
        RMIRequestState current = getState();
        if (current == RMIRequestState.NEW || current == RMIRequestState.WAITING_TO_SEND)
            fail(new RMIException(RMIExceptionType.CANCELLED_BEFORE_EXECUTION, null));
        else if (current == RMIRequestState.SENT)
            fail(new RMIException(RMIExceptionType.CANCELLED_DURING_EXECUTION, null));
    }

    byte[] getMessage() {
        return message;
    }

    /**
     * Marks a waiting request sent; false if it completed meanwhile (cancelled or timed out).
     */
    boolean markSent(long runningTimeout) {
        synchronized (this) {
            if (state != RMIRequestState.WAITING_TO_SEND)
                return false;
            state = RMIRequestState.SENT;
        }
        failAfter(runningTimeout, RMIRequestState.SENT, RMIExceptionType.REQUEST_RUNNING_TIMEOUT);
        return true;
    }

    void waitToSend(long sendingTimeout) {
        failAfter(sendingTimeout, RMIRequestState.WAITING_TO_SEND, RMIExceptionType.REQUEST_SENDING_TIMEOUT);
    }

    private void failAfter(long timeout, RMIRequestState expected, RMIExceptionType type) {
        if (timeout >= 0 && timeout < Long.MAX_VALUE) {
            RMIEndpoint.TIMER.schedule(() -> {
                if (getState() == expected)
                    fail(new RMIException(type, null));
            }, timeout, TimeUnit.MILLISECONDS);
        }
    }

    @SuppressWarnings("unchecked")
    void succeed(byte[] resultBytes) {
        T value;
        try {
            value = (T) unmarshal(resultBytes);
        } catch (IOException | ClassNotFoundException e) {
            fail(new RMIException(RMIExceptionType.RESULT_UNMARSHALLING_ERROR, e));
            return;
        }
        synchronized (this) {
            if (!state.isCompleted())
                responseMessage = new RMIResponseMessage(Marshalled.forBytes(resultBytes));
        }
        complete(RMIRequestState.SUCCEEDED, value, null);
    }

    void fail(RMIException e) {
        complete(RMIRequestState.FAILED, null, e);
    }

    private void complete(RMIRequestState newState, T value, RMIException e) {
        RMIRequestListener l;
        synchronized (this) {
            if (state.isCompleted())
                return;
            state = newState;
            result = value;
            exception = e;
            message = null;
            l = listener;
            notifyAll();
        }
        endpoint.forget(this);
        if (l != null) {
            Executor executor = endpoint.getClient().getDefaultExecutor();
            if (executor != null)
                executor.execute(() -> l.requestCompleted(this));
            else
                l.requestCompleted(this);
        }
    }

    static byte[] marshal(Object o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return bytes.toByteArray();
    }

    static Object unmarshal(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }

    @Override
    public String toString() {
        return "RMIRequest[" + operation + ", " + getState() + "]";
    }
}
