/*
 * Keeps a queue of requests for one context and sends only its head over RMI, waiting for that
 * call to finish before sending the next. processRequest queues a request and calls trySend.
 * trySend sends the head when the processor is marked connected and nothing is in flight.
 * requestCompleted is the RMI listener callback: on success it dispatches the result through the
 * ResponseDispatcher and moves on, and on failure it hands off to requestFailed, which reruns
 * itself on the GUI thread. Errors that can be retried silently leave the request at the head and
 * ask the coordinator to call trySend after a randomized, growing delay; other errors are
 * dispatched to the request.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIException;
import com.fenvetro.rmi.RMIExceptionType;
import com.fenvetro.rmi.RMIRequest;
import com.fenvetro.rmi.RMIRequestListener;
import com.fenvetro.rmi.RMIRequestState;
import com.fenvetro.security.auth.SessionClosedException;
import com.fenvetro.tos.api.IncompatibilityException;
import com.fenvetro.tos.api.RmiMethodsSwitchedOffException;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.invoker.BeanInvoker;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.RMIStatsGatherer;
import com.fenvetro.tos.ui.net.Request;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.DoubleSupplier;

/**
 * Sends queued requests one at a time over RMI and retries failed ones with a growing delay.
 */
class RequestProcessor implements RMIRequestListener {

    private static final Logging log = Logging.getLogging(RequestProcessor.class);

    /**
     * Uniform value in [0.7, 1.3), so each retry delay varies by up to 30% either way.
     */
    private static final DoubleSupplier FACTOR_RANDOM = () -> 0.7 + 0.6 * Math.random();
    /**
     * Retry delay at delay factor 1, before jitter.
     */
    private static final long BASE_DELAY = TimeUnit.SECONDS.toMillis(10);
    /**
     * How long a sent call may stay NEW or WAITING_TO_SEND before trySend cancels it.
     */
    private static final long WAIT_THRESHOLD = TimeUnit.MINUTES.toMillis(1);

    /**
     * Used by extractErrorCategory for every type except APPLICATION_ERROR, whose category comes
     * from the exception detail instead; a type missing from the map falls back to UNEXPECTED.
     */
    public static final Map<RMIExceptionType, ErrorCategory> CATEGORY_MAPPING =
            new EnumMap<RMIExceptionType, ErrorCategory>(RMIExceptionType.class);

    static {
        CATEGORY_MAPPING.put(RMIExceptionType.APPLICATION_ERROR, ErrorCategory.APPLICATION);
        CATEGORY_MAPPING.put(RMIExceptionType.EXECUTION_REJECTION, ErrorCategory.SECURITY);
        CATEGORY_MAPPING.put(RMIExceptionType.ILLEGAL_ACCESS, ErrorCategory.SECURITY);
        CATEGORY_MAPPING.put(RMIExceptionType.SECURITY_VIOLATION, ErrorCategory.SECURITY);
        CATEGORY_MAPPING.put(RMIExceptionType.UNKNOWN_SUBJECT, ErrorCategory.UNEXPECTED);
        CATEGORY_MAPPING.put(RMIExceptionType.DISCONNECTION, ErrorCategory.UNEXPECTED);
        CATEGORY_MAPPING.put(RMIExceptionType.PARAMETERS_MARSHALLING_ERROR, ErrorCategory.COMPATIBILITY);
        CATEGORY_MAPPING.put(RMIExceptionType.PARAMETERS_UNMARSHALLING_ERROR, ErrorCategory.COMPATIBILITY);
        CATEGORY_MAPPING.put(RMIExceptionType.SUBJECT_MARSHALLING_ERROR, ErrorCategory.COMPATIBILITY);
        CATEGORY_MAPPING.put(RMIExceptionType.SUBJECT_UNMARSHALLING_ERROR, ErrorCategory.COMPATIBILITY);
        CATEGORY_MAPPING.put(RMIExceptionType.RESULT_MARSHALLING_ERROR, ErrorCategory.COMPATIBILITY);
        CATEGORY_MAPPING.put(RMIExceptionType.RESULT_UNMARSHALLING_ERROR, ErrorCategory.COMPATIBILITY);
        CATEGORY_MAPPING.put(RMIExceptionType.APPLICATION_ERROR_MARSHALLING_ERROR, ErrorCategory.COMPATIBILITY);
        CATEGORY_MAPPING.put(RMIExceptionType.APPLICATION_ERROR_UNMARSHALLING_ERROR, ErrorCategory.COMPATIBILITY);
        CATEGORY_MAPPING.put(RMIExceptionType.REQUEST_SENDING_TIMEOUT, ErrorCategory.UNEXPECTED);
        CATEGORY_MAPPING.put(RMIExceptionType.REQUEST_RUNNING_TIMEOUT, ErrorCategory.UNEXPECTED);
        CATEGORY_MAPPING.put(RMIExceptionType.CANCELLED_BEFORE_EXECUTION, ErrorCategory.CANCELED);
        CATEGORY_MAPPING.put(RMIExceptionType.CANCELLED_DURING_EXECUTION, ErrorCategory.CANCELED);
        CATEGORY_MAPPING.put(RMIExceptionType.CANCELLED_AFTER_EXECUTION, ErrorCategory.CANCELED);
        CATEGORY_MAPPING.put(RMIExceptionType.EXECUTION_ERROR, ErrorCategory.UNEXPECTED);
        CATEGORY_MAPPING.put(RMIExceptionType.UNKNOWN_OPERATION, ErrorCategory.COMPATIBILITY);
        CATEGORY_MAPPING.put(RMIExceptionType.OPERATION_NOT_PROVIDED, ErrorCategory.COMPATIBILITY);
        CATEGORY_MAPPING.put(RMIExceptionType.UNKNOWN_RMI_EXCEPTION, ErrorCategory.UNEXPECTED);
    }

    private final Invoker invoker;
    private final RequestQueue queue = new RequestQueue();

    private final ContextDescriptor cd;
    private final ResponseDispatcher rd;
    private final RequestProcessorCoordinator coordinator;
    /**
     * The RMI call in flight, or null between completion and the next send; volatile because
     * trySend also runs on the coordinator's retry thread.
     */
    private volatile RMIRequest<Object[]> currentRmiRequest;
    /**
     * Changed only by pauseProcessingRequests and resumeProcessing, which the coordinator calls
     * for every registered processor.
     */
    private volatile boolean isConnected;
    /**
     * Retry multiplier: starts at 1, grows by 1.5 on each reschedule up to 10, and returns to 1
     * after any request finishes without a retry.
     */
    private volatile double delayFactor = 1.0;

    RequestProcessor(ContextDescriptor cd, RequestProcessorCoordinator coordinator, Invoker invoker,
            ResponseDispatcher rd) {
        this.cd = cd;
        this.coordinator = coordinator;
        this.invoker = invoker;
        this.rd = rd;
        // Kept last because the coordinator may call resumeProcessing and then trySend at once,
        // which needs invoker and rd already set.
        coordinator.register(this);
    }

    public void processRequest(Request request) {
        // A suppress-retry request made while the context is disconnected gets a PEER_GONE error
        // and is dispatched without ever being queued.
        if (rd.casPeerGoneError(cd, request)) {
            rd.dispatchResult(request);
            return;
        }
        request.setTimePlaced(System.currentTimeMillis());
        queue.add(request);
        // Sends at once only if no other request is in flight; otherwise the request waits until
        // executeNextRequest frees the slot.
        trySend();
    }

    /**
     * Starts processing the next request if conditions allow it.
     */
    public void trySend() {
        // Read into a local once, because requestCompleted can clear the field at any moment.
        RMIRequest<Object[]> local = currentRmiRequest;
        // A send time of zero means the call has not been sent yet, so the timeout check is
        // skipped. Example: sent at t, trySend runs at t+61 s while the state is still
        // WAITING_TO_SEND, so the call is cancelled.
        if (local != null && local.getSendTime() > 0) {
            if (System.currentTimeMillis() > local.getSendTime() + WAIT_THRESHOLD &&
                    (local.getState() == RMIRequestState.NEW
                            || local.getState() == RMIRequestState.WAITING_TO_SEND)) {
                local.cancelOrAbort();
            }
        }
        if (isConnected) {
            // Returns null when the queue is empty or a request is already marked current, so each
            // processor has at most one call in flight.
            Request request = queue.peekAndSetCallingFlag();
            if (request != null) {
                sendNow(request);
            }
        }
    }

    public void requestCompleted(RMIRequest<?> rmiRequest) {
        currentRmiRequest = null;
        // The head that trySend marked current is the request this call was for; it stays in the
        // queue until executeNextRequest removes it.
        Request request = queue.getCurrent();
        // Fill in the remaining fields with data from the RMI request
        if (rmiRequest.getException() == null) {
            log.info("Got response for " + request);
            request.setTimeReceived(System.currentTimeMillis());
            // The invoker's reply is an array whose first element is either the return value or a
            // BeanInvoker.ErrorResult.
            Object result = ((Object[]) rmiRequest.getNonBlocking())[0];
            // An ErrorResult counts as a delivered reply: its cause and category go on the request
            // and it is dispatched without a retry, and RMI stats are recorded only for plain
            // results.
            if (result instanceof BeanInvoker.ErrorResult) {
                BeanInvoker.ErrorResult er = (BeanInvoker.ErrorResult) result;
                Throwable cause = er.getCause();
                request.setError(cause);
                request.setErrorCategory(er.getErrorCategory());
            } else {
                request.setResult(result);
                RMIStatsGatherer.addRequestStats(request, rmiRequest);
            }
            // Dispatch result
            rd.dispatchResult(request);
            // A successful round trip clears any backoff built up by earlier retries.
            resetDelayFactor();
            executeNextRequest();
        } else {
            requestFailed(request, rmiRequest);
        }
    }

    private void requestFailed(Request request, RMIRequest<?> rmiRequest) {
        // switch to the GUI dispatcher
        if (!Threads.checkThread()) {
            Threads.invokeLater(() -> requestFailed(request, rmiRequest));
            return;
        }

        RMIException exception = rmiRequest.getException();
        Throwable cause = exception.getCause();
        boolean isSwitchedOff = cause instanceof RmiMethodsSwitchedOffException;
        if (isSwitchedOff) {
            log.warn("RMI methods switched off: " + ((RmiMethodsSwitchedOffException) cause).getMethodNames());
        } else {
            log.error("Error processing " + request, exception);
        }
        RMIExceptionType qdrmiExceptionType = exception.getType();
        // Pausing all processors means the retry scheduled below finds isConnected false and sends
        // nothing until onConnected resumes them.
        if (qdrmiExceptionType == RMIExceptionType.DISCONNECTION) {
            coordinator.onDisconnectionDetected();
        }
        ErrorCategory resultingCategory = extractErrorCategory(exception);

        // A switched-off method's request is dropped from the queue without dispatching a result;
        // any other request stays at the head. Jittered base delays run 10 s, 15 s, 22.5 s, 33.75
        // s and so on, up to 100 s from the seventh retry.
        if (resultingCategory.canRetrySilently() && !request.isSuppressRetry()) {
            if (isSwitchedOff) {
                executeNextRequest();
            } else {
                rescheduleCurrentRequest();
            }
            return;
        }
        // The SESSION_CLOSED notice is fired in addition to the normal error dispatch that
        // follows.
        if (cause instanceof SessionClosedException) {
            // Closes all connections for the context
            Connection.lookup(cd).disconnect();
            rd.fireError(ErrorCategory.SESSION_CLOSED, cause, request);
        }
        resetDelayFactor();
        // The exception's detail is stored when present, and the RMI exception itself otherwise.
        request.setError(exception.detail != null ? exception.detail : exception);
        request.setErrorCategory(resultingCategory);
        rd.dispatchResult(request);
        executeNextRequest();
    }

    public void pauseProcessingRequests() {
        isConnected = false;
    }

    public void resumeProcessing() {
        isConnected = true;
        trySend();
    }

    /**
     * Clearing the current marker comes before trySend; otherwise peekAndSetCallingFlag would
     * still see a current request and send nothing.
     */
    private void executeNextRequest() {
        queue.removeAndClearCallingFlag();
        trySend(); // start executing next request
    }

    /**
     * Leaves the current request at the head of the queue, schedules a retry and increases the retry delay.
     */
    private void rescheduleCurrentRequest() {
        // The request stays at the head with its marker cleared, so the next trySend picks the
        // same request.
        queue.clearCallingFlag();
        // Uses the factor from before the increase. Example: factor 1.5 and jitter 0.9 give 10000
        // × 1.5 × 0.9 = 13500 ms, and the factor then becomes 2.25.
        coordinator.retryAfter(this, (long) (BASE_DELAY * delayFactor * FACTOR_RANDOM.getAsDouble()));
        increaseDelayFactor();
    }

    private void resetDelayFactor() {
        delayFactor = 1;
    }

    private void increaseDelayFactor() {
        // The cap of 10 limits the base delay to 100 s.
        delayFactor = Math.min(delayFactor * 1.5, 10);
    }

    private void sendNow(Request request) {
        log.info("Sending " + request);
        request.setTimeSent(System.currentTimeMillis());
        // The listener is set before send(), so the completion callback reaches requestCompleted.
        currentRmiRequest = invoker.createRequest(request);
        currentRmiRequest.setListener(this);
        currentRmiRequest.send();
    }

    @Override
    public String toString() {
        return super.toString() + (isConnected ? "Connected" : "Paused");
    }

    /**
     * Extract appropriate ErrorCategory from the exception.
     *
     * @param rmiException the exception to extract ErrorCategory from
     * @return the ErrorCategory corresponding to the exception
     */
    public static ErrorCategory extractErrorCategory(RMIException rmiException) {
        // Used when the type is neither APPLICATION_ERROR nor in CATEGORY_MAPPING.
        ErrorCategory resultingCategory = ErrorCategory.UNEXPECTED;

        if (rmiException.getType() == RMIExceptionType.APPLICATION_ERROR) {
            resultingCategory = ErrorCategory.getErrorCategory(rmiException.detail);
        } else if (RequestProcessor.CATEGORY_MAPPING.containsKey(rmiException.getType())) {
            resultingCategory = RequestProcessor.CATEGORY_MAPPING.get(rmiException.getType());
        }

        // A cause of IncompatibilityException overrides whatever was found above.
        resultingCategory = rmiException.getCause() instanceof IncompatibilityException ?
                ErrorCategory.COMPATIBILITY : resultingCategory;

        return resultingCategory;
    }
}
