package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

public interface DropDownPanelSizeScheme {

    /**
     * Header sizes for this panel; isHeaderHeightFixed decides whether the header height follows
     * the font size.
     */
    HeaderSizeScheme getHeaderSizeScheme();

    /**
     * Is header height fixed (see {@link HeaderSizeScheme#getHeight()}) not FontSize dependent?
     */
    boolean isHeaderHeightFixed();

    /**
     * Returns symbol selector bar height in font units.
     */
    float getSymbolSelectorBarHeight();

    boolean isTopDelimiter();

    float getLeftMargin();
}
