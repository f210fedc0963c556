/*
 * Extends the shadow border sizing with the popup menu's own sizes: an optional border thickness,
 * an arc multiplier, a vertical margin and the width and height of its tail. The constructor hands
 * the two shadow values to the BasicShadowBorderSizeScheme constructor and keeps the rest itself,
 * so one object answers both ShadowBorderSizeScheme and PopupMenuSizeScheme queries. The nested
 * Builder likewise extends the shadow builder, inheriting its shadowThickness and
 * shadowArcMultiplier fields, and build combines the values from both levels.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;

import org.jetbrains.annotations.Nullable;

public class BasicPopupMenuSizeScheme extends BasicShadowBorderSizeScheme implements PopupMenuSizeScheme {

    @Nullable
    private final Float borderThickness;
    private final float arcMultiplier;
    private final float verticalMargin;
    private final float tailWidth;
    private final float tailHeight;

    protected BasicPopupMenuSizeScheme(@Nullable Float borderThickness, float arcMultiplier, float verticalMargin,
                                       float tailWidth, float tailHeight,
                                       float shadowThickness, float shadowArcMultiplier) {
        super(shadowThickness, shadowArcMultiplier);
        this.borderThickness = borderThickness;
        this.arcMultiplier = arcMultiplier;
        this.verticalMargin = verticalMargin;
        this.tailWidth = tailWidth;
        this.tailHeight = tailHeight;
    }

    /**
     * Returns the nullable field as is; null means no border thickness was set on the builder.
     */
    @Override
    public Float getPopupBorderThickness() {
        return borderThickness;
    }

    @Override
    public float getPopupArcMultiplier() {
        return arcMultiplier;
    }

    @Override
    public float getPopupVerticalMargin() {
        return verticalMargin;
    }

    @Override
    public float getTailWidth() {
        return tailWidth;
    }

    @Override
    public float getTailHeight() {
        return tailHeight;
    }

    public static class Builder extends BasicShadowBorderSizeScheme.Builder {

        @Nullable
        protected Float borderThickness;
        protected float arcMultiplier;
        protected float verticalMargin;
        protected float tailWidth;
        protected float tailHeight;

        /**
         * Calls super.copyOf first so the inherited shadow fields are copied too; without it they
         * would keep whatever this builder held before.
         */
        public Builder copyOf(BasicPopupMenuSizeScheme source) {
            super.copyOf(source);
            this.borderThickness = source.borderThickness;
            this.arcMultiplier = source.arcMultiplier;
            this.verticalMargin = source.verticalMargin;
            this.tailWidth = source.tailWidth;
            this.tailHeight = source.tailHeight;
            return this;
        }

        public Builder borderThickness(@Nullable Float value) {
            borderThickness = value;
            return this;
        }

        public Builder arcMultiplier(float value) {
            arcMultiplier = value;
            return this;
        }

        public Builder verticalMargin(float value) {
            verticalMargin = value;
            return this;
        }

        public Builder tailWidth(float value) {
            tailWidth = value;
            return this;
        }

        public Builder tailHeight(float value) {
            tailHeight = value;
            return this;
        }

        /**
         * Overridden only to narrow the return type by casting, so a chain such as
         * shadowThickness(2f).tailWidth(8f) keeps the popup builder type; the cast holds because
         * the parent setter returns this.
         */
        @Override
        public Builder shadowThickness(float value) {
            return (Builder) super.shadowThickness(value);
        }

        @Override
        public Builder shadowArcMultiplier(float value) {
            return (Builder) super.shadowArcMultiplier(value);
        }

        /**
         * Reads the protected shadow fields inherited from the parent builder; any float never set
         * is 0f, and borderThickness is null.
         */
        @Override
        public BasicPopupMenuSizeScheme build() {
            return new BasicPopupMenuSizeScheme(borderThickness, arcMultiplier, verticalMargin, tailWidth, tailHeight,
                shadowThickness, shadowArcMultiplier);
        }
    }
}
