/*
 * A low-memory response that LowMemoryAction shows and runs through a single call.
 */
package com.fenvetro.tos.ui.selfmonitoring;

public interface DialogAction {
    void showDialogAndPerform();
}
