/*
 * Fixed gap sizes for Server Message pop-ups; every getter returns a constant and no state is
 * held, so any instance gives the same values.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.sizes;

/**
 * Implementation of the {@link MessageCenterPopupSizeScheme} for the pop-up dialogs
 * displaying Server Messages.
 */
public class MessageCenterPopupSizeSchemeImpl implements MessageCenterPopupSizeScheme {
    @Override
    public float getLeftGap() {
        return 0.7f;
    }

    @Override
    public float getRightGap() {
        return 0.7f;
    }

    @Override
    public float getIconBodyGap() {
        return 0.7f;
    }

    @Override
    public float getBodyAccountGap() {
        // The gaps on either side of the account text, 1.3, are larger than the left, right and
        // icon gaps of 0.7.
        return 1.3f;
    }

    @Override
    public float getAccountCloseGap() {
        return 1.3f;
    }

    @Override
    public float getTextVerticalGap() {
        return 0.4f;
    }

    @Override
    public float getCloseVerticalGap() {
        return 0.15f;
    }
}
