/*
 * Holds fixed sizing values for a label and returns them through the LabelSizeScheme getters: the
 * two side gaps, the height, the icon-to-text gap and whether the background is rounded. Instances
 * come from the nested Builder, which can start from any existing LabelSizeScheme with copyOf and
 * then override single values before build. No value is checked or defaulted here, so a null Float
 * set on the builder is returned unchanged by the matching getter.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;

import org.jetbrains.annotations.Nullable;

public class BasicLabelSizeScheme implements LabelSizeScheme {

    private final Float leftGap;
    private final Float rightGap;
    private final Float height;
    private final Float iconTextGap;
    private final boolean isBackgroundRounded;

    /**
     * Protected, so callers go through the Builder or a subclass; arguments are stored as given,
     * nulls included.
     */
    protected BasicLabelSizeScheme(Float leftGap, Float rightGap, Float height, Float iconTextGap,
                                   boolean isBackgroundRounded) {
        this.leftGap = leftGap;
        this.rightGap = rightGap;
        this.height = height;
        this.iconTextGap = iconTextGap;
        this.isBackgroundRounded = isBackgroundRounded;
    }

    @Override
    public Float getLabelLeftGap() {
        return leftGap;
    }

    @Override
    public Float getLabelRightGap() {
        return rightGap;
    }

    @Override
    public Float getLabelHeight() {
        return height;
    }

    @Override
    public Float getIconTextGap() {
        return iconTextGap;
    }

    @Override
    public boolean isBackgroundRounded() {
        return isBackgroundRounded;
    }

    /**
     * Every Float starts as null and isBackgroundRounded as false, so any value never set reaches
     * the built scheme as null or false.
     */
    public static class Builder {

        @Nullable
        private Float leftGap;
        @Nullable
        private Float rightGap;
        @Nullable
        private Float height;
        @Nullable
        private Float iconTextGap;
        private boolean isBackgroundRounded;

        /**
         * Reads through the interface getters, so the source may be any LabelSizeScheme
         * implementation; every field is overwritten, nulls included.
         */
        public Builder copyOf(LabelSizeScheme source) {
            this.leftGap = source.getLabelLeftGap();
            this.rightGap = source.getLabelRightGap();
            this.height = source.getLabelHeight();
            this.iconTextGap = source.getIconTextGap();
            this.isBackgroundRounded = source.isBackgroundRounded();
            return this;
        }

        public Builder leftGap(@Nullable Float value) {
            leftGap = value;
            return this;
        }

        public Builder rightGap(@Nullable Float value) {
            rightGap = value;
            return this;
        }

        /**
         * Sets both gaps to one value, e.g. leftRightGaps(4f) makes getLabelLeftGap and
         * getLabelRightGap both return 4f.
         */
        public Builder leftRightGaps(@Nullable Float value) {
            this.rightGap = value;
            this.leftGap = value;
            return this;
        }

        public Builder height(@Nullable Float value) {
            height = value;
            return this;
        }

        public Builder iconTextGap(@Nullable Float value) {
            iconTextGap = value;
            return this;
        }

        public Builder isBackgroundRounded(boolean value) {
            isBackgroundRounded = value;
            return this;
        }

        public BasicLabelSizeScheme build() {
            return new BasicLabelSizeScheme(leftGap, rightGap, height, iconTextGap, isBackgroundRounded);
        }
    }
}
