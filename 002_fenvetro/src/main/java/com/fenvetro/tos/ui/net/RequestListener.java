package com.fenvetro.tos.ui.net;

import java.util.EventListener;

/**
 * Uses for non-blocking notifying of the request result.
 */
public interface RequestListener<R extends Request> extends EventListener {
    /**
     * This method is invoked when the request is completed.
     */
    void requestCompleted(R eventObject);
}
