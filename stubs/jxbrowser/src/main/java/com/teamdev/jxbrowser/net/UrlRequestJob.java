// Stand-in for com.teamdev.jxbrowser.net.UrlRequestJob of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.net;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A response made by the application in place of the one from the network: its status and
 * headers, and the body written to it until it is completed.
 */
public final class UrlRequestJob {

    private final Options options;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private boolean completed;

    public UrlRequestJob(Options options) {
        this.options = options;
    }

    /**
     * Adds bytes to the body; once the job is completed nothing more is written.
     */
    public synchronized void write(byte[] data) {
        if (completed) {
            throw new IllegalStateException("The job is completed");
        }
        body.write(data, 0, data.length);
    }

    public synchronized void complete() {
        completed = true;
    }

    /**
     * The status and the headers of the response.
     */
    public static final class Options {
        private final HttpStatus status;
        private final List<HttpHeader> headers;

        private Options(HttpStatus status, List<HttpHeader> headers) {
            this.status = status;
            this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        }

        public static Builder newBuilder(HttpStatus status) {
            return new Builder(status);
        }

        public static final class Builder {
            private final HttpStatus status;
            private final List<HttpHeader> headers = new ArrayList<>();

            private Builder(HttpStatus status) {
                this.status = status;
            }

            public Builder addHttpHeader(HttpHeader header) {
                headers.add(header);
                return this;
            }

            public Options build() {
                return new Options(status, headers);
            }
        }
    }
}
