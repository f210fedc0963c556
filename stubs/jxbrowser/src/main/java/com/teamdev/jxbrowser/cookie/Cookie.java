// Stand-in for com.teamdev.jxbrowser.cookie.Cookie of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.cookie;

import com.teamdev.jxbrowser.time.Timestamp;

/**
 * A cookie of a domain. Cookies with the same domain, path and name stand for one another.
 */
public final class Cookie {

    private final String domain;
    private final String name;
    private final String value;
    private final String path;
    private final Timestamp creationTime;
    private final Timestamp expirationTime;

    private Cookie(Builder builder) {
        this.domain = builder.domain;
        this.name = builder.name;
        this.value = builder.value;
        this.path = builder.path;
        this.creationTime = builder.creationTime;
        this.expirationTime = builder.expirationTime;
    }

    public static Builder newBuilder(String domain) {
        return new Builder(domain);
    }

    /**
     * The domain, path and name that tell this cookie apart from the others of a store.
     */
    String key() {
        return domain + '\n' + path + '\n' + name;
    }

    public static final class Builder {
        private final String domain;
        private String name = "";
        private String value = "";
        private String path = "/";
        private Timestamp creationTime;
        private Timestamp expirationTime;

        private Builder(String domain) {
            this.domain = domain;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder creationTime(Timestamp creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        public Builder expirationTime(Timestamp expirationTime) {
            this.expirationTime = expirationTime;
            return this;
        }

        public Cookie build() {
            return new Cookie(this);
        }
    }
}
