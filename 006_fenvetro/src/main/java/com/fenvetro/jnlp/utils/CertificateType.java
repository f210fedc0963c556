package com.fenvetro.jnlp.utils;

/**
 * What a server certificate was issued for: a production host, a development host, another host,
 * or no certificate at all.
 */
public enum CertificateType {
    PROD,
    DEV,
    UNKNOWN,
    UNAVAILABLE
}
