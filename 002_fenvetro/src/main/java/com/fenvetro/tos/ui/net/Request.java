/*
 * Describes one call of a bean method through the connection bound to a context descriptor, plus
 * the metadata, outcome and listener that travel with it. send() finds the Connection for the
 * descriptor and hands the request to it. The setters for timing, result, error and error category
 * are public so the code that processes the request can fill them in. checkError() and
 * getFailure() read that outcome, and the two future-based helpers turn it into a completed or
 * failed CompletableFuture. Properties and the listener are documented as valid only before
 * sending.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.tos.CancelSupport;
import com.fenvetro.tos.Cancelable;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.ui.util.ClientStartupLogger;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * Request to invoke a bean method through the connection of a context.
 */
public class Request extends EventObject implements CancelSupport, Cancelable, RequestEssence {

    // FINAL
    private final ContextDescriptor cd;
    private final BeanMethod bm;
    private final Object[] params;
    private final boolean suppress_retry;
    private final boolean suppress_log;

    // Quick parameter passing using properties
    private HashMap<String, Object> properties;

    // Non-blocking result listener
    private RequestListener listener;

    // Timing
    private long time_placed, time_sent, time_received;

    // Result
    private Object result;
    private Throwable error;
    private ErrorCategory error_category;

    // Cancellation
    private boolean cancelled;

    //-------------------- Construction --------------------

    // Creates a new regular request, setting listener if the source is a RequestListener
    public Request(Object source, ContextDescriptor cd, BeanMethod bm, Object...params) {
        // Only this constructor installs the source as the listener, and only when the source
        // implements RequestListener. The other constructors leave the listener null.
        this(source, cd, bm, params, false);
        if (source instanceof RequestListener)
            setListener((RequestListener) source);
    }

    public Request(Object source, ContextDescriptor cd, BeanMethod bm, Object[] params, boolean suppress_retry) {
        this(source, cd, bm, params, suppress_retry, false);
    }

    public Request(Object source, ContextDescriptor cd, BeanMethod bm, Object[] params, boolean suppress_retry, boolean suppress_log) {
        // EventObject rejects a null source with IllegalArgumentException, so every request has a
        // non-null source.
        super(source);
        this.cd = cd;
        this.bm = bm;
        this.params = params;
        this.suppress_retry = suppress_retry;
        this.suppress_log = suppress_log;
        // The descriptor and method are checked after the fields are assigned. A null still aborts
        // construction, so toString() and send() can rely on both being set.
        if (cd == null || bm == null)
            throw new NullPointerException("Null values are not allowed!");
    }

    public void send() {
        Connection con = Connection.lookup(cd);
        // Without a connection for the descriptor, send() fails before data-load timing starts, so
        // a failed lookup does not start the startup measurement.
        if (con == null)
            throw new IllegalStateException("No Connection here");
        // This marks the first data request after the app start was recorded; only the first call
        // stores a time. setTimeReceived() supplies the matching stop signal.
        ClientStartupLogger.startDataLoadLogging();
        con.processRequest(this);
    }

    //-------------------- Convenience --------------------

    public <T> CompletableFuture<T> toCompletableFuture() {
        CompletableFuture<T> result = new CompletableFuture<>();
        // This replaces any listener set earlier, including a source listener from the varargs
        // constructor. The future fails with getFailure() when checkError() reports an error or a
        // category, and otherwise completes with the result.
        setListener(request -> {
                if (request.checkError())
                    result.completeExceptionally(request.getFailure());
                else result.complete(request.getResult());
        }).send();
        return result;
    }

    //-------------------- Request Methods --------------------

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    @Override
    public BeanMethod getMethod() {
        return bm;
    }

    @Override
    public Object[] getParams() {
        return params;
    }

    public boolean isSuppressRetry() {
        return suppress_retry;
    }

    public boolean isSuppressLog() {
        return suppress_log;
    }

    /** Valid only <b>before</b> you send a request */
    public <T> T getProperty(String name) {
        // The cast is unchecked, so asking for the wrong T fails with ClassCastException at the
        // caller, not here.
        return (properties == null) ? null : (T) properties.get(name);
    }

    public Map<String,Object> getProperties() {
        if (properties == null)
            return Collections.emptyMap();
        // Callers get a copy, so changes to it never reach the request. The empty case returns an
        // immutable map.
        return new HashMap<>(properties);
    }

    /** Valid only <b>before</b> you send a request */
    public Request putProperty(String name, Object value) {
        // A null value removes the key instead of storing it, so the map never holds nulls. It is
        // created on the first non-null put.
        if (value != null) {
            if (properties == null)
                properties = new HashMap<>();
            properties.put(name, value);
        } else
            if (properties != null)
                properties.remove(name);
        return this;
    }

    public RequestListener getListener() {
        return listener;
    }

    /** Valid only <b>before</b> you send a request */
    public Request setListener(RequestListener listener) {
        this.listener = listener;
        return this;
    }

    public long getTimePlaced() {
        return time_placed;
    }

    public Request setTimePlaced(long time_placed) {
        this.time_placed = time_placed;
        return this;
    }

    public long getTimeSent() {
        return time_sent;
    }

    public Request setTimeSent(long time_sent) {
        this.time_sent = time_sent;
        return this;
    }

    public long getTimeReceived() {
        return time_received;
    }

    public Request setTimeReceived(long time_received) {
        // Every response time reported here feeds ClientStartupLogger. Once the UI has settled,
        // that logger fixes the data-load end when more than 1000 ms pass between two responses.
        ClientStartupLogger.stopDataLoadLogging();
        this.time_received = time_received;
        return this;
    }

    public void clearResult() {
        // Clearing all three makes checkError() false again, so a cleared request reads as a
        // success with a null result.
        setResult(null);
        setError(null);
        setErrorCategory(null);
    }

    @Override
    public <T> T getResult() {
        return (T) result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean checkError() {
        // A category alone counts as a failure even with no Throwable. For example, error == null
        // with a category of X gives true here, and getFailure() then builds "Request failed: X".
        return error != null || error_category != null;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    /**
     * The error a failed request's future fails with: its own error, or, when it failed with a
     * category alone, an exception naming that category.
     */
    public Throwable getFailure() {
        return error != null ? error : new IllegalStateException("Request failed: " + error_category);
    }

    public ErrorCategory getErrorCategory() {
        return error_category;
    }

    public void setErrorCategory(ErrorCategory error_category) {
        this.error_category = error_category;
    }

    /**
     * Returns true if this request was cancelled.
     * @return true if this request was cancelled
     */
    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Marks this request as cancelled.
     */
    @Override
    public final void doCancel() {
        this.cancelled = true;
    }

    public static <T> CompletionStage<T> send(final ContextDescriptor cd, BeanMethod bm, Object... params) {
        CompletableFuture<T> result = new CompletableFuture<>();
        // The lambda is the source and implements RequestListener, so the varargs constructor
        // installs it as the listener without a setListener call.
        new Request((RequestListener<Request>) request -> {
            if (request.checkError()) {
                result.completeExceptionally(request.getFailure());
            }
            else {
                result.complete(request.getResult());
            }
        }, cd, bm, params).send();
        return result;
    }

    //-------------------- The rest --------------------

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);

        sb.append("Request to ");
        // bm is guaranteed non-null by the constructor, so this cannot fail on a missing method.
        sb.append(LogHelper.tail(bm.getBeanDescriptor().getBeanName() + "." + bm.getMethodName()));
        sb.append(LogHelper.params(params, bm));
        if (source != null)
            sb.append(" from ").append(LogHelper.tail(source.getClass().getName()));

        return sb.toString();
    }
}
