/*
 * Holds the sizing of a text input: left and right gaps, the gap between the text and a right-side
 * icon, height, optional width, corner rounding and optional border and focus arc multipliers.
 * Only the nested Builder creates instances; its build checks that the left gap, right gap and
 * height were given and derives the icon gap when it was not. Width and both arc multipliers may
 * stay null and reach callers unchanged through the TextInputSizeScheme getters.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class BasicTextInputSizeScheme implements TextInputSizeScheme {

    private final float leftGap;
    private final float rightGap;
    /**
     * Always set in a built scheme; build fills it from rightGap when the builder had no explicit
     * value.
     */
    private final float textRightIconGap;
    private final float height;

    @Nullable
    private final Float width;

    private final Rounding rounding;
    @Nullable
    private final Float borderArcMultiplier;
    @Nullable
    private final Float focusArcMultiplier;

    private BasicTextInputSizeScheme(float leftGap, float rightGap, float textRightIconGap, float height,
                                     @Nullable Float width, Rounding rounding, @Nullable Float borderArcMultiplier,
                                     @Nullable Float focusArcMultiplier) {
        this.leftGap = leftGap;
        this.rightGap = rightGap;
        this.textRightIconGap = textRightIconGap;
        this.height = height;
        this.width = width;
        this.rounding = rounding;
        this.borderArcMultiplier = borderArcMultiplier;
        this.focusArcMultiplier = focusArcMultiplier;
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
    public float getTextRightIconGap() {
        return textRightIconGap;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    @Nullable
    public Float getWidth() {
        return width;
    }

    @Override
    public Rounding getRounding() {
        return rounding;
    }

    @Override
    @Nullable
    public Float getBorderArcMultiplier() {
        return borderArcMultiplier;
    }

    @Override
    @Nullable
    public Float getFocusArcMultiplier() {
        return focusArcMultiplier;
    }

    /**
     * Required values are kept as nullable Floats so build can tell unset from zero; rounding
     * alone has a default, Rounding.NONE.
     */
    public static class Builder {

        @Nullable
        private Float leftGap;
        @Nullable
        private Float rightGap;
        @Nullable
        private Float textRightIconGap;
        @Nullable
        private Float height;
        @Nullable
        private Float width;
        private Rounding rounding = Rounding.NONE;
        @Nullable
        private Float borderArcMultiplier;
        @Nullable
        private Float focusArcMultiplier;

        /**
         * Takes every value from the source's getters, including its already derived
         * text-right-icon gap, so a later rightGap call on this builder no longer moves the icon
         * gap along with it.
         */
        public Builder copyOf(TextInputSizeScheme source) {
            leftGap = source.getLeftGap();
            rightGap = source.getRightGap();
            textRightIconGap = source.getTextRightIconGap();
            height = source.getHeight();
            width = source.getWidth();
            rounding = source.getRounding();
            borderArcMultiplier = source.getBorderArcMultiplier();
            focusArcMultiplier = source.getFocusArcMultiplier();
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

        public Builder leftRightGaps(float value) {
            // Chained assignment: the value goes into rightGap first and is then copied to
            // leftGap, so both end up equal.
            leftGap = rightGap = value;
            return this;
        }

        public Builder textRightIconGap(float value) {
            textRightIconGap = value;
            return this;
        }

        public Builder height(float value) {
            height = value;
            return this;
        }

        public Builder width(@Nullable Float value) {
            width = value;
            return this;
        }

        public Builder rounding(Rounding value) {
            rounding = value;
            return this;
        }

        public Builder borderArcMultiplier(@Nullable Float value) {
            borderArcMultiplier = value;
            return this;
        }

        public Builder focusArcMultiplier(@Nullable Float value) {
            focusArcMultiplier = value;
            return this;
        }

        public BasicTextInputSizeScheme build() {
            // Each check throws NullPointerException when its value was never set on this builder.
            Objects.requireNonNull(leftGap);
            Objects.requireNonNull(rightGap);
            Objects.requireNonNull(height);

            // Example: with rightGap(6f) and no textRightIconGap call, iconGap is 6f; after
            // textRightIconGap(2f) it is 2f whatever rightGap is.
            float iconGap = textRightIconGap != null ? textRightIconGap : rightGap;
            return new BasicTextInputSizeScheme(leftGap, rightGap, iconGap, height, width, rounding,
                borderArcMultiplier, focusArcMultiplier);
        }
    }
}
