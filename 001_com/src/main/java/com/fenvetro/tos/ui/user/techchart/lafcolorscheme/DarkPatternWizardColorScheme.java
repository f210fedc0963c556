/*
 * Maps each pattern-wizard drawing role to a palette color and looks the key up on every call
 * instead of caching it. Each candle kind (up, down, doji, mixed) uses one key, and its border,
 * regular, hover and dragged states differ only in the float passed with that key to getColor.
 * Grid, drop target, adder, candle point and comparison roles use fixed keys directly, and several
 * roles share a key.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

class DarkPatternWizardColorScheme extends AbstractPatternWizardColorScheme {

    /**
     * Each candle kind has one key, which ties all of that kind's state colors together: changing
     * a constant here moves its border, fill, hover and dragged colors at once.
     */
    private static final ColorKey UP_CANDLE = ColorKey.D_PRICE_UP;
    private static final ColorKey DOWN_CANDLE = ColorKey.D_PRICE_DOWN;
    private static final ColorKey DOJI_CANDLE = ColorKey.D_127;
    private static final ColorKey MIXED_CANDLES = ColorKey.D_147;

    /**
     * The palette goes to the base class, and every getter here reads it through the inherited
     * colorPalette field.
     */
    public DarkPatternWizardColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getMainBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_141);
    }

    @Override
    public Color getGridColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    @Override
    public Color getDragNDropMarkerColor() {
        return colorPalette.getColor(ColorKey.D_106);
    }

    @Override
    public Color getDropTargetFillColor() {
        return colorPalette.getColor(ColorKey.D_110);
    }

    @Override
    public Color getDropTargetBorderColor() {
        return colorPalette.getColor(ColorKey.D_148);
    }

    @Override
    public Color getDropHereTextColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getSeparatorColor() {
        // Uses the same key as the drop-here text, passed with 0.2f, so the separator follows that
        // text color.
        return colorPalette.getColor(ColorKey.D_102, 0.2f);
    }

    @Override
    public Color getRegularUpBorderColor() {
        return colorPalette.getColor(UP_CANDLE);
    }

    @Override
    public Color getRegularUpFillColor() {
        // For up candles, the border uses the bare key, the regular fill 0.3f, the hover fill 0.4f
        // and the dragged fill 0.1f.
        return colorPalette.getColor(UP_CANDLE, 0.3f);
    }

    @Override
    public Color getRegularDownBorderColor() {
        return colorPalette.getColor(DOWN_CANDLE);
    }

    @Override
    public Color getRegularDownFillColor() {
        // The down fill matches the up fill at 0.3f, but its hover value is 0.35f rather than
        // 0.4f.
        return colorPalette.getColor(DOWN_CANDLE, 0.3f);
    }

    @Override
    public Color getRegularDojiBorderColor() {
        return colorPalette.getColor(DOJI_CANDLE);
    }

    @Override
    public Color getRegularDojiFillColor() {
        return colorPalette.getColor(DOJI_CANDLE, 0.25f);
    }

    @Override
    public Color getRegularMixedCandlesBorderColor() {
        // Unlike the other candle borders, the mixed border uses 0.5f instead of the bare key; its
        // fills step through 0.15f regular, 0.25f hover and 0.1f dragged.
        return colorPalette.getColor(MIXED_CANDLES, 0.5f);
    }

    @Override
    public Color getRegularMixedCandlesFillColor() {
        return colorPalette.getColor(MIXED_CANDLES, 0.15f);
    }

    @Override
    public Color getRegularTextColor() {
        return colorPalette.getColor(ColorKey.D_164);
    }

    @Override
    public Color getRegularTextBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_101, 0.5f);
    }

    @Override
    public Color getRegularTrendTextColor() {
        return colorPalette.getColor(ColorKey.D_126);
    }

    @Override
    public Color getRegularTrendBackgroundColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getRegularIndexColor() {
        return colorPalette.getColor(ColorKey.D_106);
    }

    @Override
    public Color getHoverUpFillColor() {
        return colorPalette.getColor(UP_CANDLE, 0.4f);
    }

    @Override
    public Color getHoverDownFillColor() {
        return colorPalette.getColor(DOWN_CANDLE, 0.35f);
    }

    @Override
    public Color getHoverDojiFillColor() {
        return colorPalette.getColor(DOJI_CANDLE, 0.35f);
    }

    @Override
    public Color getHoverMixedCandlesFillColor() {
        return colorPalette.getColor(MIXED_CANDLES, 0.25f);
    }

    @Override
    public Color getHoverTextColor() {
        return colorPalette.getColor(ColorKey.D_126);
    }

    @Override
    public Color getDraggedUpFillColor() {
        // All four candle kinds pass 0.1f for their dragged fill, so while dragging the kinds
        // differ only by key.
        return colorPalette.getColor(UP_CANDLE, 0.1f);
    }

    @Override
    public Color getDraggedDownFillColor() {
        return colorPalette.getColor(DOWN_CANDLE, 0.1f);
    }

    @Override
    public Color getDraggedDojiFillColor() {
        return colorPalette.getColor(DOJI_CANDLE, 0.1f);
    }

    @Override
    public Color getDraggedMixedCandlesFillColor() {
        return colorPalette.getColor(MIXED_CANDLES, 0.1f);
    }

    @Override
    public Color getCandlePointBorderColor() {
        return colorPalette.getColor(ColorKey.D_115);
    }

    @Override
    public Color getCandlePointFillColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getComparisonHighlightColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    public Color getCandlePointTextColor() {
        return colorPalette.getColor(ColorKey.D_126);
    }

    @Override
    public Color getAdderBorderColor() {
        return colorPalette.getColor(ColorKey.D_103);
    }

    @Override
    public Color getAdderFillColor() {
        // The adder fill uses D_109 at 0.5f, while hover and pressed switch to D_111 at 0.5f and
        // 0.4f; the border moves from D_103 to D_111 on hover and press.
        return colorPalette.getColor(ColorKey.D_109, 0.5f);
    }

    @Override
    public Color getHoverAdderBorderColor() {
        // Hover and pressed adder borders return the same value, so only the fill tells those two
        // states apart.
        return colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    public Color getHoverAdderFillColor() {
        return colorPalette.getColor(ColorKey.D_111, 0.5f);
    }

    @Override
    public Color getPressedAdderBorderColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    public Color getPressedAdderFillColor() {
        return colorPalette.getColor(ColorKey.D_111, 0.4f);
    }

    @Override
    public Color getRegularComparisonLineColor() {
        return colorPalette.getColor(ColorKey.D_116);
    }

    @Override
    public Color getRegularComparisonLabelFillColor() {
        return colorPalette.getColor(ColorKey.D_105);
    }

    @Override
    public Color getRegularComparisonLabelBorderColor() {
        return colorPalette.getColor(ColorKey.D_101);
    }

    @Override
    public Color getRegularComparisonLabelTextColor() {
        return colorPalette.getColor(ColorKey.D_127);
    }

    @Override
    public Color getHoverCandlePointFillColor() {
        return colorPalette.getColor(ColorKey.D_148);
    }

    @Override
    public Color getHoverComparisonLineColor() {
        // D_111 also backs the comparison highlight, the hover label fill, the adder hover and
        // pressed colors, the pressed candle point fill and the highlighted pattern item border,
        // so changing that key moves all of them together.
        return colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    public Color getHoverComparisonLabelFillColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    public Color getHoverComparisonLabelTextColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getPressedCandlePointFillColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    public Color getPressedCandlePointTextColor() {
        return colorPalette.getColor(ColorKey.D_102);
    }

    @Override
    public Color getPressedComparisonLabelFillColor() {
        return colorPalette.getColor(ColorKey.D_133);
    }

    /**
     * These three are protected overrides of the base class and sit outside the public getter set;
     * the dragged item's border and fill share D_126, with the fill passed 0.1f.
     */
    @Override
    protected Color getHighlightedPatternItemBorderColor() {
        return colorPalette.getColor(ColorKey.D_111);
    }

    @Override
    protected Color getCurrentDraggedPatternItemBorderColor() {
        return colorPalette.getColor(ColorKey.D_126);
    }

    @Override
    protected Color getCurrentDraggedPatternItemFillColor() {
        return colorPalette.getColor(ColorKey.D_126, 0.1f);
    }

}
