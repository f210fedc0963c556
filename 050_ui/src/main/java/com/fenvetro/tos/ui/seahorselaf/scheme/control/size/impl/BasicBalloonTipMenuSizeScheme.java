/*
 * Immutable balloon tip menu sizes that add two content margins to everything the basic popup menu
 * scheme holds. Values flow through the nested builder: its setters record each field, copyOf
 * loads them from an existing instance, and build passes all nine into the protected constructor.
 * The builder redeclares every inherited setter so that chained calls keep returning the balloon
 * tip builder, letting the two content margin setters be called anywhere in a chain.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;

import org.jetbrains.annotations.Nullable;

public class BasicBalloonTipMenuSizeScheme extends BasicPopupMenuSizeScheme
        implements BalloonTipMenuSizeScheme
{
    private final float contentVerticalMargin;
    private final float contentHorizontalMargin;

    /**
     * Protected so that subclasses and the builder can construct it; the two content margins come
     * first, then the seven popup values, in the order the superclass expects.
     */
    protected BasicBalloonTipMenuSizeScheme(float contentVerticalMargin, float contentHorizontalMargin,
                                            @Nullable Float borderThickness, float arcMultiplier, float verticalMargin,
                                            float tailWidth, float tailHeight, float shadowThickness,
                                            float shadowArcMultiplier)
    {
        // The superclass stores the popup values; only the two content margins are held here.
        super(borderThickness, arcMultiplier, verticalMargin, tailWidth, tailHeight, shadowThickness,
                shadowArcMultiplier);
        this.contentVerticalMargin = contentVerticalMargin;
        this.contentHorizontalMargin = contentHorizontalMargin;
    }


    @Override
    public float getPopupContentVerticalMargin() {
        return contentVerticalMargin;
    }

    @Override
    public float getPopupContentHorizontalMargin() {
        return contentHorizontalMargin;
    }


    /**
     * Holds values until build; any margin never set stays 0, as the field default.
     */
    public static class Builder extends BasicPopupMenuSizeScheme.Builder {

        protected float contentVerticalMargin;
        protected float contentHorizontalMargin;


        /**
         * Copies the popup values through the superclass, then reads the two margins straight from
         * the source's private fields, which the nested class may access.
         */
        public Builder copyOf(BasicBalloonTipMenuSizeScheme source) {
            super.copyOf(source);
            contentVerticalMargin = source.contentVerticalMargin;
            contentHorizontalMargin = source.contentHorizontalMargin;
            return this;
        }

        public Builder contentVerticalMargin(float value) {
            contentVerticalMargin = value;
            return this;
        }

        public Builder contentHorizontalMargin(float value) {
            contentHorizontalMargin = value;
            return this;
        }


        /**
         * Each override only narrows the return type by casting the superclass result, which is
         * this same builder, so a chain like borderThickness(...).contentVerticalMargin(...)
         * compiles.
         */
        @Override
        public Builder borderThickness(@Nullable Float value) {
            return (Builder) super.borderThickness(value);
        }

        @Override
        public Builder arcMultiplier(float value) {
            return (Builder) super.arcMultiplier(value);
        }

        @Override
        public Builder verticalMargin(float value) {
            return (Builder) super.verticalMargin(value);
        }

        @Override
        public Builder tailWidth(float value) {
            return (Builder) super.tailWidth(value);
        }

        @Override
        public Builder tailHeight(float value) {
            return (Builder) super.tailHeight(value);
        }

        @Override
        public Builder shadowThickness(float value) {
            return (Builder) super.shadowThickness(value);
        }

        @Override
        public Builder shadowArcMultiplier(float value) {
            return (Builder) super.shadowArcMultiplier(value);
        }

        /**
         * Builds a new instance from the current values; later setter calls do not affect
         * instances already built.
         */
        @Override
        public BasicBalloonTipMenuSizeScheme build() {
            return new BasicBalloonTipMenuSizeScheme(contentVerticalMargin, contentHorizontalMargin,
                    borderThickness, arcMultiplier, verticalMargin, tailWidth, tailHeight, shadowThickness,
                    shadowArcMultiplier);
        }
    }
}
