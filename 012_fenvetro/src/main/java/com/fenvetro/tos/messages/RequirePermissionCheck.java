package com.fenvetro.tos.messages;

/**
 * A message that always needs a permission check, whatever the topic.
 */
public interface RequirePermissionCheck extends MessageWithPermissionCheck {
    /**
     * The topic is ignored; delivery on every topic requires a check.
     */
    @Override
    default boolean needPermissionCheck(String topic) { return true; }
}
