package com.fenvetro.security.auth.permissions;

/**
 * Something a user may be allowed to do, known by its name.
 */
public interface Permission {
    String getName();

    String getDescription();
}
