package com.fenvetro.nodetable;

import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import org.jetbrains.annotations.NonNls;

/**
 * A configured entity column that keeps its width in font-relative X units.
 * Width that is set in pixels is simply translated into X font units.
 */
public class SeahorseConfiguredEntityColumn<E> extends ConfiguredEntityColumn<E> {

    @NonNls
    public static final String PREFIX = "Seahorse ";

    /** Width in font-relative X units. */
    private float xWidth;

    /**
     * The base width is 0 because getWidth always derives pixels from xWidth.
     */
    public SeahorseConfiguredEntityColumn(
        EntityColumn<E> column, boolean isDraggable, boolean isRemovable, float xWidth)
    {
        super(column, isDraggable, isRemovable, 0);
        this.xWidth = xWidth;
    }

    /**
     * When set width by pixels it should be translated into X units beforehand
     * since font size may change in LAF.
     */
    @Override
    void setWidth(int width) {
        // The width is stored in X units, then the base class gets the pixel width recomputed from
        // the current font, so both agree.
        this.xWidth = LAFUtil.fontSizeFromPixels(width);
        super.setWidth(getWidth());
    }

    @Override
    public int getWidth() {
        return LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(), xWidth);
    }

    @Override
    public String pack() {
        // The prefix marks the packed text as this column kind.
        return PREFIX + super.pack();
    }
}
