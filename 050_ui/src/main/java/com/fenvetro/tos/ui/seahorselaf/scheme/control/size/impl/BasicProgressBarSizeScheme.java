/*
 * Supplies progress bar sizes where every value except height is optional and falls back to the
 * fixed defaults of ProgressBarSizeSchemeImpl. Each overriding getter returns its own field when
 * the builder set one and otherwise calls the superclass method, so a scheme can change just some
 * values. Height has no fallback: the builder refuses to build without it.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class BasicProgressBarSizeScheme extends ProgressBarSizeSchemeImpl {

    private final float height;
    @Nullable
    private final Float width;
    @Nullable
    private final Float minimumWidth;
    @Nullable
    private final Float stripeSize;
    @Nullable
    private final Integer movementDelay;
    @Nullable
    private final Float slopeCoefficient;

    private BasicProgressBarSizeScheme(float height, @Nullable Float width, @Nullable Float minimumWidth,
                                       @Nullable Float stripeSize, @Nullable Integer movementDelay,
                                       @Nullable Float slopeCoefficient) {
        this.height = height;
        this.width = width;
        this.minimumWidth = minimumWidth;
        this.stripeSize = stripeSize;
        this.movementDelay = movementDelay;
        this.slopeCoefficient = slopeCoefficient;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getWidth() {
        // Fallback example: with width never set the field is null and getWidth returns the
        // superclass default 10f; after width(14f) it returns 14f.
        return width == null ? super.getWidth() : width;
    }

    @Override
    public float getMinimumWidth() {
        return minimumWidth == null ? super.getMinimumWidth() : minimumWidth;
    }

    @Override
    public float getStripeSize() {
        return stripeSize == null ? super.getStripeSize() : stripeSize;
    }

    @Override
    public int getMovementDelay() {
        return movementDelay == null ? super.getMovementDelay() : movementDelay;
    }

    @Override
    public float getSlopeCoefficient() {
        return slopeCoefficient == null ? super.getSlopeCoefficient() : slopeCoefficient;
    }

    /**
     * All fields start null; the setters take primitives, so once set a value can only become null
     * again through copyOf from a source whose field is null.
     */
    public static class Builder {

        @Nullable
        private Float height;
        @Nullable
        private Float width;
        @Nullable
        private Float minimumWidth;
        @Nullable
        private Float stripeSize;
        @Nullable
        private Integer movementDelay;
        @Nullable
        private Float slopeCoefficient;

        /**
         * Copies the raw nullable fields rather than the getters, so values unset in the source
         * stay unset and keep falling back to the defaults in the copy.
         */
        public Builder copyOf(BasicProgressBarSizeScheme source) {
            this.height = source.height;
            this.width = source.width;
            this.minimumWidth = source.minimumWidth;
            this.stripeSize = source.stripeSize;
            this.movementDelay = source.movementDelay;
            this.slopeCoefficient = source.slopeCoefficient;
            return this;
        }

        public Builder height(float value) {
            height = value;
            return this;
        }

        public Builder width(float value) {
            width = value;
            return this;
        }

        public Builder minimumWidth(float value) {
            minimumWidth = value;
            return this;
        }

        public Builder stripeSize(float value) {
            stripeSize = value;
            return this;
        }

        public Builder movementDelay(int value) {
            movementDelay = value;
            return this;
        }

        public Builder slopeCoefficient(float value) {
            slopeCoefficient = value;
            return this;
        }

        public BasicProgressBarSizeScheme build() {
            // Throws NullPointerException when height was never set, before the value is unboxed
            // into the primitive constructor argument.
            Objects.requireNonNull(height);
            return new BasicProgressBarSizeScheme(height, width, minimumWidth, stripeSize, movementDelay,
                slopeCoefficient);
        }
    }
}
