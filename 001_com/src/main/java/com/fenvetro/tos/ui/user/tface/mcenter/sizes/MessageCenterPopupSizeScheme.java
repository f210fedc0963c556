package com.fenvetro.tos.ui.user.tface.mcenter.sizes;

/**
 * Size scheme for the pop-up dialogs displaying Server Messages.
 */
public interface MessageCenterPopupSizeScheme {
    /**
     * Gaps are floats, so fractional values such as 0.15 can be returned.
     */
    float getLeftGap();

    float getRightGap();

    float getIconBodyGap();

    float getBodyAccountGap();

    float getAccountCloseGap();

    float getTextVerticalGap();

    float getCloseVerticalGap();
}
