/*
 * Abstract reporter for errors and warnings, held per thread: code installs a handler with
 * setInstance, and later calls on that same thread get it back through getInstance.
 */
package com.fenvetro.tos.clientbase.util;

import com.fenvetro.tos.ui.net.ContextDescriptor;

public abstract class ClientErrorHandler {
    /**
     * Each thread sees only the handler it set itself, so getInstance returns null on a thread
     * that never called setInstance.
     */
    private static ThreadLocal<ClientErrorHandler> handlers = new ThreadLocal<>();

    public abstract void handle(Throwable t);

    public abstract void showWarning(String msg);
    public abstract void showWarningInCurrentFrame(ContextDescriptor cd, String msg);
    public abstract void showErrorLater(String msg);
    public abstract void showErrorDialog(String msg);

    public static ClientErrorHandler getInstance() {
        return handlers.get();
    }

    public static void setInstance(ClientErrorHandler h) {
        handlers.set(h);
    }
}
