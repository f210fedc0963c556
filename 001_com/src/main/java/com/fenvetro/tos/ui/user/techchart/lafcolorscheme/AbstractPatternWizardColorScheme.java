/*
 * Derives most pattern wizard state colors from a few base colors, so up, down, doji and mixed
 * candle items look alike in each state. Hovered items and dragged items that are not current use
 * the highlighted item border. The item currently dragged uses the current-dragged border and
 * fill. Text, text background and index colors in these states reuse the regular ones. Subclasses
 * implement the three abstract hooks and read colors through the protected palette field.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

abstract class AbstractPatternWizardColorScheme implements PatternWizardColorScheme {
    /**
     * This field is shared with subclasses, which look up their base colors in it; this class
     * itself never reads it.
     */
    protected final ColorPalette colorPalette;

    AbstractPatternWizardColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    /**
     * The adder highlight follows the comparison highlight. Overriding getComparisonHighlightColor
     * changes both, unless a subclass also overrides this method.
     */
    public Color getComparisonAdderHighlightColor() {
        return getComparisonHighlightColor();
    }

    /**
     * All four hover border getters return the same hook, so one override of
     * getHighlightedPatternItemBorderColor restyles every hovered candle kind.
     */
    @Override
    public Color getHoverUpBorderColor() {
        return getHighlightedPatternItemBorderColor();
    }

    @Override
    public Color getHoverDownBorderColor() {
        return getHighlightedPatternItemBorderColor();
    }

    @Override
    public Color getHoverDojiBorderColor() {
        return getHighlightedPatternItemBorderColor();
    }

    @Override
    public Color getHoverMixedCandlesBorderColor() {
        return getHighlightedPatternItemBorderColor();
    }

    @Override
    public Color getHoverTextBackgroundColor() {
        return getRegularTextBackgroundColor();
    }

    @Override
    public Color getHoverIndexColor() {
        return getRegularIndexColor();
    }

    /**
     * The current dragged item takes its border from getCurrentDraggedPatternItemBorderColor and
     * its fill from getCurrentDraggedPatternItemFillColor, the same for up, down, doji and mixed
     * candles.
     */
    @Override
    public Color getCurrentDraggedUpBorderColor() {
        return getCurrentDraggedPatternItemBorderColor();
    }

    @Override
    public Color getCurrentDraggedUpFillColor() {
        return getCurrentDraggedPatternItemFillColor();
    }

    @Override
    public Color getCurrentDraggedDownBorderColor() {
        return getCurrentDraggedPatternItemBorderColor();
    }

    @Override
    public Color getCurrentDraggedDownFillColor() {
        return getCurrentDraggedPatternItemFillColor();
    }

    @Override
    public Color getCurrentDraggedDojiBorderColor() {
        return getCurrentDraggedPatternItemBorderColor();
    }

    @Override
    public Color getCurrentDraggedDojiFillColor() {
        return getCurrentDraggedPatternItemFillColor();
    }

    @Override
    public Color getCurrentDraggedMixedCandlesBorderColor() {
        return getCurrentDraggedPatternItemBorderColor();
    }

    @Override
    public Color getCurrentDraggedMixedCandlesFillColor() {
        return getCurrentDraggedPatternItemFillColor();
    }

    @Override
    public Color getCurrentDraggedTextColor() {
        return getRegularTextColor();
    }

    @Override
    public Color getCurrentDraggedTextBackgroundColor() {
        return getRegularTextBackgroundColor();
    }

    @Override
    public Color getCurrentDraggedIndexColor() {
        return getRegularIndexColor();
    }

    /**
     * Dragged items that are not current share the hover border, so in this class their border
     * alone does not set them apart from hovered items.
     */
    @Override
    public Color getDraggedUpBorderColor() {
        return getHighlightedPatternItemBorderColor();
    }

    @Override
    public Color getDraggedDownBorderColor() {
        return getHighlightedPatternItemBorderColor();
    }

    @Override
    public Color getDraggedDojiBorderColor() {
        return getHighlightedPatternItemBorderColor();
    }

    @Override
    public Color getDraggedMixedCandlesBorderColor() {
        return getHighlightedPatternItemBorderColor();
    }

    @Override
    public Color getDraggedTextColor() {
        return getRegularTextColor();
    }

    @Override
    public Color getDraggedTextBackgroundColor() {
        return getRegularTextBackgroundColor();
    }

    @Override
    public Color getDraggedIndexColor() {
        return getRegularIndexColor();
    }

    /**
     * Subclasses must implement these three hooks. The current-dragged border feeds four getters,
     * the current-dragged fill feeds four, and the highlighted border feeds eight.
     */
    protected abstract Color getCurrentDraggedPatternItemBorderColor();

    protected abstract Color getCurrentDraggedPatternItemFillColor();

    protected abstract Color getHighlightedPatternItemBorderColor();
}
