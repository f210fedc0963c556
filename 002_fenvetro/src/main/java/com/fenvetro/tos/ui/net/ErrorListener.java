/*
 * Callback that receives an error's category, message and throwable, registered through
 * Connection.addErrorListener.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.tos.enums.ErrorCategory;

import java.util.EventListener;

public interface ErrorListener extends EventListener {
    void errorOccured(ErrorCategory category, String message, Throwable e);
}
