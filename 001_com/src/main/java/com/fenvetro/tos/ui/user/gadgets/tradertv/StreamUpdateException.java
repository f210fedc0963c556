/*
 * Checked exception for failed stream updates; both constructors prefix the message, and the
 * cause-only form uses the prefix alone.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

import org.jetbrains.annotations.NonNls;

public class StreamUpdateException extends Exception {
    @NonNls
    private static final String MESSAGE_PREFIX = "Can not update stream. ";
    private static final long serialVersionUID = -7884354890079898324L;

    public StreamUpdateException(Throwable e) {
        super(MESSAGE_PREFIX, e);
    }

    public StreamUpdateException(String message) {
        super(MESSAGE_PREFIX + message);
    }
}
