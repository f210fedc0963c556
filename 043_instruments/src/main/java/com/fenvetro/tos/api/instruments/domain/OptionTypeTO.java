/*
 * Call or put side of an option, or UNDEFINED when neither applies.
 */
package com.fenvetro.tos.api.instruments.domain;

public enum OptionTypeTO {
    UNDEFINED,
    CALL,
    PUT;
}
