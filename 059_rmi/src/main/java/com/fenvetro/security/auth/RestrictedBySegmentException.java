package com.fenvetro.security.auth;

/**
 * The user's segment may not log in through this domain.
 */
public class RestrictedBySegmentException extends AuthException {
    private static final long serialVersionUID = 1L;

    private final String domainCode;

    public RestrictedBySegmentException(String message, String domainCode) {
        super(message);
        this.domainCode = domainCode;
    }

    public String getDomainCode() {
        return domainCode;
    }
}
