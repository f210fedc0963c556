package com.fenvetro.tos.messages;

/**
 * A message that may need a permission check before being delivered on the given topic.
 */
public interface MessageWithPermissionCheck {
    /**
     * Returns true when delivering this message on the given topic requires a permission check.
     */
    boolean needPermissionCheck(String topic);
}
