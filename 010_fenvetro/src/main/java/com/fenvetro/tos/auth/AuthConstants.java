/*
 * Shared error message strings for auth code; the private constructor prevents creating instances.
 */
package com.fenvetro.tos.auth;

public class AuthConstants {

    public static final String O2_SERVICE_UNAVAILABLE = "O2 service unavailable";
    public static final String RCP_CONFIDENTIAL_ACCOUNTS_EXCEPTION = "Confidential accounts are not permissioned for your user";

    private AuthConstants() {
    }
}
