package com.fenvetro.tos.ui.user.util;

/**
 * Detachable component that can ask for confirmation before its tab is closed.
 */
public interface ConfirmationClosable extends DetachableComponent {

    /**
     * Confirm before closing the tab.
     *
     * @return true if custom behaviour required
     */
    boolean closingShouldBeConfirmed();

    /**
     * Custom method that should happen when closing the tab
     */
    default void onClose() {}

    boolean isClosingConfirmed();
}
