/*
 * Kinds of update failure: server unreachable or certificate not trusted.
 */
package com.fenvetro.jnlp.utils;

public enum UpdateErrorType {
    COULD_NOT_CONNECT,
    CERT_NOT_TRUSTED;
}
