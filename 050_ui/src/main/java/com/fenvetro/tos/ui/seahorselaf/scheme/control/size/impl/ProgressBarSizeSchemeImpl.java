/*
 * Supplies constant default progress bar sizes, and is the fallback that
 * BasicProgressBarSizeScheme calls for each value left unset.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;

public class ProgressBarSizeSchemeImpl implements ProgressBarSizeScheme {

    @Override
    public float getHeight() {
        return 2f;
    }

    @Override
    public float getWidth() {
        return 10f;
    }

    @Override
    public float getMinimumWidth() {
        return 2f;
    }

    @Override
    public float getStripeSize() {
        return 0.5f;
    }

    @Override
    public int getMovementDelay() {
        return 40;
    }

    @Override
    public float getSlopeCoefficient() {
        // Recomputed on each call as the tangent of 40 degrees, about 0.839.
        return (float) Math.tan(Math.toRadians(40.0f));
    }
}
