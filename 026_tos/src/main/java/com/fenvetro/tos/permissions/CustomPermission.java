package com.fenvetro.tos.permissions;

/**
 * Holds the context of custom permissions.
 */
public class CustomPermission {
    public static final String CONTEXT = "tos.custom";

    /**
     * Private so that this class is never instantiated; it only holds the context constant.
     */
    private CustomPermission() {}
}
