/*
 * Delivers finished requests to their listeners on the GUI thread and reports errors to the
 * registered ErrorListeners. dispatchResult reposts itself to the GUI thread and drops results for
 * a context that has no Connection. It fires errors in categories meant for users, then calls the
 * request's listener, timing the call and turning any exception the listener throws into a
 * COMPATIBILITY or APPLICATION error. fireError builds a details text that includes the stack
 * trace and posts the notification to each listener. casPeerGoneError lets a caller fail
 * suppress-retry requests early while the context is disconnected.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ErrorListener;
import com.fenvetro.tos.ui.net.LogHelper;
import com.fenvetro.tos.ui.net.Request;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

class ResponseDispatcher {

    private static final Logging log = Logging.getLogging(RequestProcessor.class);

    /**
     * Copy-on-write, so listeners can be added while fireError iterates over them on the GUI
     * thread.
     */
    private final Collection<ErrorListener> error_listeners = new CopyOnWriteArrayList<>();

    public void addErrorListener(ErrorListener listener) {
        error_listeners.add(listener);
    }

    private void errorPeerGone(Request request) {
        request.setTimeReceived(System.currentTimeMillis());
        request.setError(new RemoteException("Peer gone."));
        request.setErrorCategory(ErrorCategory.PEER_GONE);
    }

    /**
     * Returns true and fills in a PEER_GONE error only for a suppress-retry request whose context
     * is not connected; the caller then dispatches the request instead of queueing it.
     */
    public boolean casPeerGoneError(ContextDescriptor cd, Request request) {
        if (request.isSuppressRetry() && !ConnectionStatus.isConnected(cd)) {
            errorPeerGone(request);

            return true;
        }
        return false;
    }

    /**
     * Runs on the main UI thread to display all events produced when the request was processed.
     */
    public void dispatchResult(final Request request) {
        if (!Threads.checkThread()) {
            Threads.invokeLater(new Runnable() {
                public void run() {
                    dispatchResult(request);
                }
            });
            return;
        }

        // With no Connection for the context, the result is dropped with a warning and the
        // request's listener is never called.
        if (isClosed(request.getContextDescriptor())) {
            log.warn("Connection is closed on dispatchResult: " + request);
            return;
        }
        // dispatch all registered error listeners if any error occurs
        if (request.checkError()) {
            Throwable error = request.getError();
            log.info("Dispatching error " + (error != null ? error.getClass().getName() : "UNKNOWN") +
                    ": " + (error != null ? error.getMessage() : "no message") +
                    "; produced by " + request);

            // The category is worked out from the error object itself, not taken from the category
            // already stored on the request.
            ErrorCategory category = ErrorCategory.getErrorCategory(error);
            // UNKNOWN, UNEXPECTED, PEER_GONE and NGOMS_RUNTIME errors are never fired here;
            // SECURITY errors are held back only for suppress-retry requests.
            if (category != ErrorCategory.UNKNOWN &&
                    category != ErrorCategory.UNEXPECTED &&
                    category != ErrorCategory.PEER_GONE &&
                    category != ErrorCategory.NGOMS_RUNTIME &&
                    !(request.isSuppressRetry() && category == ErrorCategory.SECURITY)) {
                fireError(category, error, request);
            }
        }
        // call listener's requestCompleted (may be null)
        if (request.getListener() == null)
            return;

        // We can have request listeners with inappropriate casting.
        // These should not break the application in such case, just
        // log the error and dispatch compatibility error instead.
        StringBuilder sb = null;
        Throwable error = null;
        try {
            // Holds the start time first and then the elapsed time; a listener call taking 100 ms
            // or more produces a debug line.
            long delta = System.currentTimeMillis();
            request.getListener().requestCompleted(request);
            delta = System.currentTimeMillis() - delta;
            if (delta >= 100) {
                sb = new StringBuilder("Spending ").append(delta).append("ms in ");
            }
        } catch (Throwable t) {
            // The request is passed as null, so the details text leaves out the request.
            error = t;
            if (error instanceof ClassCastException) {
                fireError(ErrorCategory.COMPATIBILITY, t, null);
            } else {
                fireError(ErrorCategory.APPLICATION, t, null);
            }
            sb = new StringBuilder(error instanceof ClassCastException ? "Compatibility error " : "Error ");
            sb.append(error.getClass().getName()).append(": ");
            sb.append(error.getMessage()).append(" occured in ");
        }

        if (sb != null) {
            sb.append(LogHelper.tail(request.getListener().getClass().getName()));
            sb.append(" while dispatching ");
            sb.append(request.toString());
            if (request.getResult() != null) {
                sb.append(" resulted with ");
                sb.append(LogHelper.trimResponse(request));
            }
            if (request.checkError()) {
                sb.append(" resulted with ");
                if (request.getError() != null) {
                    sb.append(request.getError().getClass().getName()).append(": ").append(request.getError().getMessage());
                } else {
                    sb.append(request.getErrorCategory().getGUIName());
                }
            }

            // Slow-listener lines are logged at debug level, and listener failures at error level
            // with the stack trace.
            if (error == null) {
                log.debug(sb.toString());
            } else {
                log.error(sb.toString(), error);
            }
        }
    }

    /**
     * Notifies error listeners on the main UI thread about an error which prevented dispatching.
     */
    void fireError(ErrorCategory category, Throwable error, Request request) {
        // Ensure this will be run on GUI thread for a case it will be called from some other thread to fire the request
        // error
        final ByteArrayOutputStream byte_output_stream = new ByteArrayOutputStream();
        PrintStream print_stream = new PrintStream(byte_output_stream);
        // The error's full stack trace is captured as text for the details message.
        error.printStackTrace(print_stream);
        print_stream.flush();

        // SESSION_CLOSED shows only the innermost message; other categories get a header, the
        // error class, the request if any, the message and the stack trace.
        String details = category == ErrorCategory.SESSION_CLOSED ? ErrorCategory.getInnermostMessage(error) : (
                category.getGUIName() + " error detected.\n" +
                        error.getClass().getName() +
                        (request == null ? "" : ": while processing " + request + "... REQUEST CANCELED") + "\n" +
                        error.getMessage() + "\n\n" +
                        new String(byte_output_stream.toByteArray())
        );

        final String details_to_err_listener = details;

        // Always posted with invokeLater, without the checkThread shortcut that dispatchResult
        // uses.
        Threads.invokeLater(new Runnable() {
            public void run() {
                for (ErrorListener listener : error_listeners) {
                    try {
                        listener.errorOccured(category, details_to_err_listener, error);
                    } catch (RuntimeException e) {
                        log.error("Error occured while dispatching compatibility error:", e);
                    }
                }
            }
        });
    }

    private static boolean isClosed(ContextDescriptor contextDescriptor) {
        Connection conn = Connection.KEY.getValue(contextDescriptor);
        if (conn == null) {
            return true;
        }
        return false;
    }
}
