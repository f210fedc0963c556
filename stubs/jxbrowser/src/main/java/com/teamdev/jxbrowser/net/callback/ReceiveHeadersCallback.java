// Stand-in for com.teamdev.jxbrowser.net.callback.ReceiveHeadersCallback of the outside embedded
// browser, which no registry serves.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.HttpHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asked when the headers of a response arrive; it may replace them.
 */
@FunctionalInterface
public interface ReceiveHeadersCallback {

    Response on(Params params);

    /**
     * The headers that arrived.
     */
    interface Params {

        List<HttpHeader> httpHeaders();
    }

    /**
     * The headers to go on with.
     */
    final class Response {
        private final List<HttpHeader> headers;

        private Response(List<HttpHeader> headers) {
            this.headers = headers;
        }

        public static Response override(List<HttpHeader> headers) {
            return new Response(Collections.unmodifiableList(new ArrayList<>(headers)));
        }
    }
}
