package com.fenvetro.util;

/**
 * The operating system families the client tells apart.
 */
public enum OsType {
    WINDOWS,
    MAC,
    LINUX,
    UNKNOWN
}
