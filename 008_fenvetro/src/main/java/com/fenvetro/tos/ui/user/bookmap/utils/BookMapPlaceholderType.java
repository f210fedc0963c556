/*
 * Lists four placeholder kinds: empty, loading, failure and waiting for a symbol.
 */
package com.fenvetro.tos.ui.user.bookmap.utils;

public enum BookMapPlaceholderType {

    EMPTY, LOADING, FAILURE, WAIT_SYMBOL

}
