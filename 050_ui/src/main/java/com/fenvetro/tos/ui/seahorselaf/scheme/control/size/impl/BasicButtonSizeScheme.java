/*
 * Immutable button sizes filled in through a nested builder. The builder starts with thickness
 * 0.1, standard rounding and focus clipping on; every other number is 0 and every boxed value
 * null. copyOf loads all ten values from any button scheme through its getters, so a variant can
 * start from an existing scheme and change a few fields before build passes everything to the
 * constructor.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;

import org.jetbrains.annotations.Nullable;

/**
 * Each getter returns the stored value unchanged, overriding any interface defaults.
 */
public class BasicButtonSizeScheme implements ButtonSizeScheme {

    private final float leftGap;
    private final float rightGap;
    private final @Nullable Float width;
    private final @Nullable Float height;
    private final float borderThickness;
    private final @Nullable Float borderArcMultiplier;
    private final @Nullable Float focusArcMultiplier;
    private final Rounding rounding;
    private final boolean isClipFocusBackground;
    private final float iconTextGap;


    /**
     * Protected so that subclasses can add values; the argument order must match the call in
     * build.
     */
    protected BasicButtonSizeScheme(float leftGap, float rightGap, @Nullable Float width, @Nullable Float height,
                                    float borderThickness, @Nullable Float borderArcMultiplier,
                                    @Nullable Float focusArcMultiplier, Rounding rounding,
                                    boolean isClipFocusBackground, float iconTextGap)
    {
        this.leftGap = leftGap;
        this.rightGap = rightGap;
        this.width = width;
        this.height = height;
        this.borderThickness = borderThickness;
        this.borderArcMultiplier = borderArcMultiplier;
        this.focusArcMultiplier = focusArcMultiplier;
        this.rounding = rounding;
        this.isClipFocusBackground = isClipFocusBackground;
        this.iconTextGap = iconTextGap;
    }


    @Override
    public float getButtonLeftGap() {
        return leftGap;
    }

    @Override
    public float getButtonRightGap() {
        return rightGap;
    }

    @Override
    public @Nullable Float getButtonWidth() {
        return width;
    }

    @Override
    public @Nullable Float getButtonHeight() {
        return height;
    }

    @Override
    public float getBorderThickness() {
        return borderThickness;
    }

    @Override
    public @Nullable Float getBorderArcMultiplier() {
        return borderArcMultiplier;
    }

    @Override
    public @Nullable Float getFocusArcMultiplier() {
        return focusArcMultiplier;
    }

    @Override
    public Rounding getRounding() {
        return rounding;
    }

    @Override
    public boolean isClipFocusBackground() {
        return isClipFocusBackground;
    }

    @Override
    public float getIconTextGap() {
        return iconTextGap;
    }


    /**
     * Builder state is mutable and is read only when build is called.
     */
    public static class Builder {

        private float leftGap;
        private float rightGap;
        private @Nullable Float width;
        private @Nullable Float height;
        /**
         * Matches the interface's default thickness, so a scheme built without setting it reports
         * the same 0.1.
         */
        private float borderThickness = 0.1f;
        private @Nullable Float borderArcMultiplier;
        private @Nullable Float focusArcMultiplier;
        /**
         * Buttons are rounded with the standard style unless rounding is set.
         */
        private Rounding rounding = Rounding.STANDARD;
        private boolean isClipFocusBackground = true;
        private float iconTextGap;


        /**
         * Works from any button scheme through its getters, so a source that keeps interface
         * defaults yields 0.1 thickness and null arc multipliers here.
         */
        public Builder copyOf(ButtonSizeScheme source) {
            leftGap = source.getButtonLeftGap();
            rightGap = source.getButtonRightGap();
            width = source.getButtonWidth();
            height = source.getButtonHeight();
            borderThickness = source.getBorderThickness();
            borderArcMultiplier = source.getBorderArcMultiplier();
            focusArcMultiplier = source.getFocusArcMultiplier();
            rounding = source.getRounding();
            isClipFocusBackground = source.isClipFocusBackground();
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
         * Sets both gaps to one value; for example leftRightGaps(4f) gives a left and right gap of
         * 4.
         */
        public Builder leftRightGaps(float value) {
            rightGap = value;
            leftGap = value;
            return this;
        }

        /**
         * Null leaves the width unset; width and height are stored as given.
         */
        public Builder width(@Nullable Float value) {
            width = value;
            return this;
        }

        public Builder height(@Nullable Float value) {
            height = value;
            return this;
        }

        public Builder borderThickness(float value) {
            borderThickness = value;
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

        public Builder rounding(Rounding value) {
            rounding = value;
            return this;
        }

        public Builder isClipFocusBackground(boolean value) {
            isClipFocusBackground = value;
            return this;
        }

        public Builder iconTextGap(float value) {
            iconTextGap = value;
            return this;
        }

        /**
         * Each call creates a new instance from the current builder values, so one builder can
         * produce several schemes.
         */
        public BasicButtonSizeScheme build() {
            return new BasicButtonSizeScheme(leftGap, rightGap, width, height, borderThickness, borderArcMultiplier,
                    focusArcMultiplier, rounding, isClipFocusBackground, iconTextGap);
        }
    }
}
