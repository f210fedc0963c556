// Stand-in for com.teamdev.jxbrowser.net.internal.rpc.InterceptRequest of the outside embedded
// browser, which no registry serves: the message that carries the answer of an intercept
// callback.
package com.teamdev.jxbrowser.net.internal.rpc;

import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

/**
 * The intercept request message.
 */
public final class InterceptRequest {

    private InterceptRequest() {
    }

    /**
     * The answer of an intercept callback: the request proceeds, or the job answers it.
     */
    public static final class Response implements InterceptUrlRequestCallback.Response {

        /**
         * Which answer this is.
         */
        public enum ActionCase {
            PROCEED,
            INTERCEPT_WITH
        }

        private final ActionCase actionCase;
        private final UrlRequestJob job;

        private Response(ActionCase actionCase, UrlRequestJob job) {
            this.actionCase = actionCase;
            this.job = job;
        }

        public static Response proceed() {
            return new Response(ActionCase.PROCEED, null);
        }

        public static Response interceptWith(UrlRequestJob job) {
            return new Response(ActionCase.INTERCEPT_WITH, job);
        }

        public ActionCase getActionCase() {
            return actionCase;
        }
    }
}
