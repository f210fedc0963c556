package com.fenvetro.security.auth;

/**
 * Qualified logins: a login and the code of its domain in "login@domain" form.
 */
public class AuthUtils {
    private static final char DOMAIN_SEPARATOR = '@';

    private AuthUtils() {
    }

    /**
     * Returns the login qualified with the domain code, in "login@domain" form.
     */
    public static String makeQualifiedLogin(String domainCode, String login) {
        return login + DOMAIN_SEPARATOR + domainCode;
    }

    /**
     * Whether the login names its domain.
     */
    public static boolean isQualifiedLogin(String login) {
        return login != null && login.lastIndexOf(DOMAIN_SEPARATOR) >= 0;
    }

    /**
     * Returns the domain code of a qualified login, or null for a login without domain.
     */
    public static String getDomain(String qualifiedLogin) {
        int i = qualifiedLogin.lastIndexOf(DOMAIN_SEPARATOR);
        return i < 0 ? null : qualifiedLogin.substring(i + 1);
    }

    /**
     * Returns the login part of a qualified login; a login without domain is returned as it is.
     */
    public static String getLogin(String qualifiedLogin) {
        int i = qualifiedLogin.lastIndexOf(DOMAIN_SEPARATOR);
        return i < 0 ? qualifiedLogin : qualifiedLogin.substring(0, i);
    }
}
