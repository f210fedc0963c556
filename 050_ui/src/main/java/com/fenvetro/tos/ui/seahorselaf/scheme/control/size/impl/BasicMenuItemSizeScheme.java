/*
 * Stores the sizing of a menu item: the gaps on either side of its icon, a minimum text padding,
 * the icon-to-text gap and an optional height. Only the nested Builder can create instances, since
 * the constructor is private. The four gaps are primitives and can never be null, while the height
 * stays a nullable Float, so callers of getMenuItemHeight must handle null.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;

import org.jetbrains.annotations.Nullable;

public class BasicMenuItemSizeScheme implements MenuItemSizeScheme {

    private final float iconLeftGap;
    private final float iconRightGap;
    private final float minTextPadding;
    private final float iconTextGap;

    @Nullable
    private final Float height;

    private BasicMenuItemSizeScheme(float iconLeftGap, float iconRightGap, float minTextPadding, float iconTextGap,
                                    @Nullable Float height) {
        this.iconLeftGap = iconLeftGap;
        this.iconRightGap = iconRightGap;
        this.minTextPadding = minTextPadding;
        this.iconTextGap = iconTextGap;
        this.height = height;
    }

    @Override
    public float getMenuItemIconLeftGap() {
        return iconLeftGap;
    }

    @Override
    public float getMenuItemIconRightGap() {
        return iconRightGap;
    }

    @Override
    public float getMenuItemMinTextPadding() {
        return minTextPadding;
    }

    @Override
    public float getMenuItemIconTextGap() {
        return iconTextGap;
    }

    @Override
    @Nullable
    public Float getMenuItemHeight() {
        return height;
    }

    /**
     * The primitive fields start at 0f and height at null, so a build with no setter calls yields
     * all gaps of 0f and a null height.
     */
    public static class Builder {

        private float iconLeftGap;
        private float iconRightGap;
        private float minTextPadding;
        private float iconTextGap;

        @Nullable
        private Float height;

        /**
         * Takes the concrete class rather than the MenuItemSizeScheme interface because it reads
         * the source's private fields directly, which a nested class is allowed to do.
         */
        public Builder copyOf(BasicMenuItemSizeScheme source) {
            this.iconLeftGap = source.iconLeftGap;
            this.iconRightGap = source.iconRightGap;
            this.minTextPadding = source.minTextPadding;
            this.iconTextGap = source.iconTextGap;
            this.height = source.height;
            return this;
        }

        public Builder iconLeftGap(float value) {
            iconLeftGap = value;
            return this;
        }

        public Builder iconRightGap(float value) {
            iconRightGap = value;
            return this;
        }

        public Builder minTextPadding(float value) {
            minTextPadding = value;
            return this;
        }

        public Builder iconTextGap(float value) {
            iconTextGap = value;
            return this;
        }

        public Builder height(@Nullable Float value) {
            height = value;
            return this;
        }

        public BasicMenuItemSizeScheme build() {
            return new BasicMenuItemSizeScheme(iconLeftGap, iconRightGap, minTextPadding, iconTextGap, height);
        }
    }

}
