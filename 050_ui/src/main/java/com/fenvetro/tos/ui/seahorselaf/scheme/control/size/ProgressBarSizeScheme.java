/*
 * Progress bar sizes and motion values: height, width, minimum width, stripe size, slope
 * coefficient and an integer movement delay.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicProgressBarSizeScheme;

public interface ProgressBarSizeScheme {
    float getHeight();
    float getWidth();
    float getMinimumWidth();
    float getStripeSize();
    int getMovementDelay();
    float getSlopeCoefficient();

    static BasicProgressBarSizeScheme.Builder builder() {
        return new BasicProgressBarSizeScheme.Builder();
    }
}
