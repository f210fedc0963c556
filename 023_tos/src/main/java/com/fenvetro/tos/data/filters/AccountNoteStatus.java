/*
 * The note statuses a filter can match: any, opened or closed.
 */
package com.fenvetro.tos.data.filters;

public enum AccountNoteStatus {
    ANY,

    OPENED,

    CLOSED
}
