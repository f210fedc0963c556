/*
 * Holds the size settings for a drop-down panel. The header scheme, symbol selector bar height and
 * top-delimiter flag are set at construction and kept in final fields. The left margin of 0.6f and
 * the fixed-header-height answer of true are constants. The two-argument constructor delegates
 * with a bar height of 2.1f.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;

public class DropDownPanelSizeSchemeImpl implements DropDownPanelSizeScheme {

    private final HeaderSizeScheme headerSizeScheme;
    private final float symbolSelectorBarHeight;
    private final boolean isTopDelimiter;


    public DropDownPanelSizeSchemeImpl(HeaderSizeScheme headerSizeScheme, boolean isTopDelimiter) {
        this(headerSizeScheme, 2.1f, isTopDelimiter);
    }

    public DropDownPanelSizeSchemeImpl(HeaderSizeScheme headerSizeScheme, float symbolSelectorBarHeight, boolean isTopDelimiter) {
        // The header scheme is stored as given without a null check, so a null argument makes
        // getHeaderSizeScheme return null.
        this.headerSizeScheme = headerSizeScheme;
        this.symbolSelectorBarHeight = symbolSelectorBarHeight;
        this.isTopDelimiter = isTopDelimiter;
    }

    @Override
    public HeaderSizeScheme getHeaderSizeScheme() {
        return headerSizeScheme;
    }

    @Override
    public float getLeftMargin() {
        return 0.6f;
    }

    @Override
    public boolean isHeaderHeightFixed() {
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * By default symbol selector bar height is 2.1.
     */
    @Override
    public float getSymbolSelectorBarHeight() {
        return symbolSelectorBarHeight;
    }

    @Override
    public boolean isTopDelimiter() {
        return isTopDelimiter;
    }
}
