// Stand-in for com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback of the outside
// embedded browser, which no registry serves.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.internal.rpc.InterceptRequest;

/**
 * Asked before a request of a registered scheme is sent: it lets the request proceed or answers it
 * with a response of its own.
 */
@FunctionalInterface
public interface InterceptUrlRequestCallback {

    Response on(Params params);

    /**
     * The request that is about to be sent.
     */
    final class Params {
        private final UrlRequest urlRequest;

        public Params(UrlRequest urlRequest) {
            this.urlRequest = urlRequest;
        }

        public UrlRequest urlRequest() {
            return urlRequest;
        }

        /**
         * A job whose body answers the request when it is returned with {@link Response#intercept}.
         */
        public UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options) {
            return new UrlRequestJob(options);
        }
    }

    /**
     * What is done with the request.
     */
    interface Response {

        static Response proceed() {
            return InterceptRequest.Response.proceed();
        }

        static Response intercept(UrlRequestJob job) {
            return InterceptRequest.Response.interceptWith(job);
        }
    }
}
