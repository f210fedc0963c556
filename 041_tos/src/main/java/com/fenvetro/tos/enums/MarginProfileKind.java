package com.fenvetro.tos.enums;

/**
 * DEFAULT and GLOBAL are the two default levels. Everything else is REGULAR.
 */
public enum MarginProfileKind {
    REGULAR,
    DEFAULT, // Default margin profile for clearing account
    GLOBAL; // Default margin profile for all accounts

}
