/*
 * Four operation kinds; their declared order fixes ordinal values and comparison.
 */
package com.fenvetro.tos.data;

public enum Operation {
    CREATE,
    REMOVE,
    MODIFY,
    BULK_UPDATE
}
