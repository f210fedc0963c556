// Stand-in for com.teamdev.jxbrowser.navigation.LoadUrlParams of the outside embedded browser,
// which no registry serves.
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.net.HttpHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What to load: the address, and the body and extra headers to send with it. A load with a body is
 * a POST, one without a GET.
 */
public final class LoadUrlParams {

    private final String url;
    private final String postData;
    private final List<HttpHeader> extraHeaders;

    private LoadUrlParams(Builder builder) {
        this.url = builder.url;
        this.postData = builder.postData;
        this.extraHeaders = Collections.unmodifiableList(new ArrayList<>(builder.extraHeaders));
    }

    public static Builder newBuilder(String url) {
        return new Builder(url);
    }

    public String url() {
        return url;
    }

    /**
     * The HTTP method the load uses.
     */
    public String method() {
        return postData == null ? "GET" : "POST";
    }

    public static final class Builder {
        private final String url;
        private String postData;
        private final List<HttpHeader> extraHeaders = new ArrayList<>();

        private Builder(String url) {
            this.url = url;
        }

        public Builder postData(String postData) {
            this.postData = postData;
            return this;
        }

        public Builder addExtraHeader(HttpHeader header) {
            extraHeaders.add(header);
            return this;
        }

        public LoadUrlParams build() {
            return new LoadUrlParams(this);
        }
    }
}
