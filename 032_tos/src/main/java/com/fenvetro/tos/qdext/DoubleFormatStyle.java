/*
 * Lets callers opt in to 64th formats for 1/32 and 1/64 increments.
 */
package com.fenvetro.tos.qdext;

public enum DoubleFormatStyle {
    DEFAULT,
    X64_SUPPORTED
}
