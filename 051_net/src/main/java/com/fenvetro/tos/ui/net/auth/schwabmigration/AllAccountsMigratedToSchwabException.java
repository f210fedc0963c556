/*
 * Exception that carries an access token, set once by its constructor and returned unchanged by
 * its getter.
 */
package com.fenvetro.tos.ui.net.auth.schwabmigration;

public class AllAccountsMigratedToSchwabException extends SchwabMigrationException {

    private static final long serialVersionUID = 3082106949118605563L;

    private final String accessToken;

    public AllAccountsMigratedToSchwabException(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
