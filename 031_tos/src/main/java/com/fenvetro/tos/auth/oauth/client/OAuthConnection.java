/*
 * Declares the single POST operation the OAuth client uses, returning an HttpJsonResponse, plus
 * two enums that map grant and access types to the exact strings sent on the wire. Each enum
 * builds a static lookup from wire string to constant once, when the enum class is initialized.
 * Its byName method turns a received string back into a constant or rejects it.
 */
package com.fenvetro.tos.auth.oauth.client;

import com.fenvetro.tos.auth.oauth.exception.OAuthException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public interface OAuthConnection {
    /**
     * Charset name shared by the request builder's default encoding and the connection's response
     * decoding.
     */
    String UTF8_ENCODING = StandardCharsets.UTF_8.name();

    /**
     * Sends postData as the body of a POST to u with the given headers; implementations report
     * failures as OAuthException.
     */
    HttpJsonResponse doPostRequest(AuthUrl u, Map<String, String> headers, String postData) throws OAuthException;

    @NonNls
    enum GrantType {
        GRANT_TYPE_CLIENT_CREDENTIALS("client_credentials"),                //$NON-NLS-1$
        GRANT_TYPE_PASSWORD("password"),                                    //$NON-NLS-1$
        GRANT_TYPE_REFRESH_TOKEN("refresh_token"),                          //$NON-NLS-1$
        GRANT_TYPE_POLL_TOKEN("poll_token"),                                //$NON-NLS-1$
        GRANT_TYPE_XMIT_TOKEN("xmit_token"),                                //$NON-NLS-1$
        ;

        /**
         * The map is sized to the number of constants and filled by the static block below. That
         * block runs after all constants exist, so values() is complete there.
         */
        private static final Map<String, GrantType> GRANT_TYPES = new HashMap<>(
            values().length);

        static {
            for (GrantType e : GrantType.values()) {
                GRANT_TYPES.put(e.getName(), e);
            }
        }

        private final String name;

        GrantType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * The lookup is exact and case-sensitive: "Password" or null throws
         * IllegalArgumentException instead of returning null.
         */
        public static GrantType byName(String type) {
            if (!GRANT_TYPES.containsKey(type)) {
                throw new IllegalArgumentException("Unknown grant type - type=" + type);
            }

            return GRANT_TYPES.get(type);
        }
    }

    @NonNls
    enum AccessType {
        ACCESS_TYPE_OFFLINE("offline"),        //$NON-NLS-1$
        ;

        private static final Map<String, AccessType> ACCESS_TYPES = new HashMap<>(
            AccessType.values().length);

        static {
            for (AccessType e : AccessType.values()) {
                ACCESS_TYPES.put(e.getName(), e);
            }
        }

        private final String name;

        AccessType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Same exact-match rule as GrantType.byName; only "offline" is accepted.
         */
        public static AccessType byName(String type) {
            if (!ACCESS_TYPES.containsKey(type)) {
                throw new IllegalArgumentException("Unknown access type - type=" + type);
            }

            return ACCESS_TYPES.get(type);
        }
    }
}
