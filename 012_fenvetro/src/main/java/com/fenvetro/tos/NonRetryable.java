package com.fenvetro.tos;

/**
 * Marker annotation for exceptions which must not be retried.
 */
public @interface NonRetryable {

}
