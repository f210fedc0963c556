/*
 * Lists the named attributes that accompany authentication, with no values or behaviour of their
 * own.
 */
package com.fenvetro.tos.util.auth;

public enum AuthenticationAttribute {
    SCREENRES,
    OSDETAILS,
    TIMEZONE,
    TAG,
    USEOAUTH,
    LANGUAGE,
    PLATFORM_DC
}
