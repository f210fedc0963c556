/*
 * Names the systems that can manage a user account, with no extra data.
 */
package com.fenvetro.tos.enums;

public enum UserManagementSystem {
    TOS,
    NGOMS,
    ECA,
    SCHW,
}
