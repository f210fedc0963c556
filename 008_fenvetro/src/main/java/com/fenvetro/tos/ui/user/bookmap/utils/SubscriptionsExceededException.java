/*
 * A BookMapException subtype that adds no state or constructors of its own; only its type
 * distinguishes it.
 */
package com.fenvetro.tos.ui.user.bookmap.utils;

import com.fenvetro.tos.bookmap.BookMapException;

public class SubscriptionsExceededException extends BookMapException {

    private static final long serialVersionUID = 7805368810538679312L;

}
