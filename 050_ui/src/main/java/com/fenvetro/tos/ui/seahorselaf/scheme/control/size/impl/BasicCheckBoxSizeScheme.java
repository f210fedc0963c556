/*
 * Immutable check box sizes holding two side gaps and an icon-to-text gap. The nested builder
 * collects the values, optionally starting from any check box scheme through copyOf, and build
 * passes them to the private constructor; unset values are 0.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;

public class BasicCheckBoxSizeScheme implements CheckBoxSizeScheme {

    private final float leftGap;
    private final float rightGap;
    private final float iconTextGap;

    /**
     * Private, so instances come only from the nested builder.
     */
    private BasicCheckBoxSizeScheme(float leftGap, float rightGap, float iconTextGap) {
        this.leftGap = leftGap;
        this.rightGap = rightGap;
        this.iconTextGap = iconTextGap;
    }

    @Override
    public float getLeftGap() {
        return leftGap;
    }

    @Override
    public float getRightGap() {
        return rightGap;
    }

    @Override
    public float getIconTextGap() {
        return iconTextGap;
    }


    /**
     * Fields start at 0 until set or copied.
     */
    public static class Builder {
        private float leftGap;
        private float rightGap;
        private float iconTextGap;


        public Builder copyOf(CheckBoxSizeScheme source) {
            leftGap = source.getLeftGap();
            rightGap = source.getRightGap();
            iconTextGap = source.getIconTextGap();
            return this;
        }

        public Builder leftGap(float value) {
            leftGap = value;
            return this;
        }

        public Builder rightGap(float value) {
            rightGap = value;
            return this;
        }

        /**
         * Sets left and right to the same value, e.g. 2f for both.
         */
        public Builder leftRightGaps(float value) {
            rightGap = value;
            leftGap = value;
            return this;
        }

        public Builder iconTextGap(float value) {
            iconTextGap = value;
            return this;
        }

        /**
         * Returns a new instance each call, reading the builder's current values.
         */
        public BasicCheckBoxSizeScheme build() {
            return new BasicCheckBoxSizeScheme(leftGap, rightGap, iconTextGap);
        }
    }
}
