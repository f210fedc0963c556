package com.fenvetro.tos.rmi;

/**
 * The kind of server connection that a remote service's calls go over.
 */
public enum ServiceType {
    /**
     * The trading server connection, which most services use.
     */
    TRADING,
    /**
     * The auxiliary server connection, for side services such as drawing sync and thread dumps.
     */
    AUXILIARY
}
