/*
 * Immutable holder for header sizing. The constructor copies its six arguments into final fields,
 * and each getter returns one of them unchanged. Following the interface notes, border thickness
 * is measured in pixels, while height and left margin are in font units. The two booleans decide
 * whether the top and bottom borders are drawn.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;

public class HeaderSizeSchemeImpl implements HeaderSizeScheme {

    private final float borderThickness;
    private final float height;
    private final float leftMargin;
    private final float textRightMargin;
    private final boolean drawTopBorder;
    private final boolean drawBottomBorder;

    public HeaderSizeSchemeImpl(float borderThickness, float height, float leftMargin, float textRightMargin, boolean drawTopBorder, boolean drawBottomBorder) {
        this.borderThickness = borderThickness;
        this.height = height;
        this.leftMargin = leftMargin;
        this.textRightMargin = textRightMargin;
        this.drawTopBorder = drawTopBorder;
        this.drawBottomBorder = drawBottomBorder;
    }

    @Override
    public float getBorderThickness() {
        return borderThickness;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getLeftMargin() {
        return leftMargin;
    }

    @Override
    public float getTextRightMargin() {
        return textRightMargin;
    }

    @Override
    public boolean isDrawTopBorder() {
        return drawTopBorder;
    }

    @Override
    public boolean isDrawBottomBorder() {
        return drawBottomBorder;
    }
}
