/*
 * Gives the bright-theme colors for the pattern wizard's panels, candles, adders, candle points
 * and comparison labels. Each getter resolves one palette key per call through the colorPalette
 * field inherited from AbstractPatternWizardColorScheme. Candle colors go through four shared key
 * constants, so each candle kind keeps one key across its regular, hover and dragged states and
 * only the float passed to getColor changes. Borders mostly use the one-argument lookup and fills
 * mostly the two-argument one.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;

import java.awt.Color;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

class BrightPatternWizardColorScheme
        extends AbstractPatternWizardColorScheme
{

    /**
     * These four constants are the single point of change for candle keys: editing UP_CANDLE, for
     * example, moves the regular border, regular fill, hover fill and dragged fill together.
     */
    private static final ColorKey UP_CANDLE = ColorKey.B_PRICE_UP;
    private static final ColorKey DOWN_CANDLE = ColorKey.B_PRICE_DOWN;
    private static final ColorKey DOJI_CANDLE = B_206;
    private static final ColorKey MIXED_CANDLES_FILL = B_214;

    /**
     * Passes the palette to the base class, which provides the colorPalette field that every
     * getter here reads.
     */
    public BrightPatternWizardColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
    }

    @Override
    public Color getMainBackgroundColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getGridColor() {
        return colorPalette.getColor(B_205);
    }

    @Override
    public Color getDragNDropMarkerColor() {
        return colorPalette.getColor(B_207);
    }

    @Override
    public Color getDropTargetFillColor() {
        return colorPalette.getColor(B_213);
    }

    @Override
    public Color getDropTargetBorderColor() {
        return colorPalette.getColor(B_210);
    }

    @Override
    public Color getDropHereTextColor() {
        return colorPalette.getColor(B_202);
    }

    /**
     * Uses the same key as getDropHereTextColor, but through the two-argument overload with 0.2f.
     */
    @Override
    public Color getSeparatorColor() {
        return colorPalette.getColor(B_202, 0.2f);
    }

    @Override
    public Color getRegularUpBorderColor() {
        return colorPalette.getColor(UP_CANDLE);
    }

    /**
     * For each candle kind the fill factor rises from dragged to regular to hover. Up goes 0.1f,
     * 0.3f, 0.4f and down goes 0.1f, 0.2f, 0.25f, while borders take the plain key.
     */
    @Override
    public Color getRegularUpFillColor() {
        return colorPalette.getColor(UP_CANDLE, 0.3f);
    }

    @Override
    public Color getRegularDownBorderColor() {
        return colorPalette.getColor(DOWN_CANDLE);
    }

    @Override
    public Color getRegularDownFillColor() {
        return colorPalette.getColor(DOWN_CANDLE, 0.2f);
    }

    @Override
    public Color getRegularDojiBorderColor() {
        return colorPalette.getColor(DOJI_CANDLE);
    }

    /**
     * Doji fill follows the same pattern on DOJI_CANDLE (B_206): 0.1f dragged, 0.4f regular and
     * 0.5f hover.
     */
    @Override
    public Color getRegularDojiFillColor() {
        return colorPalette.getColor(DOJI_CANDLE, 0.4f);
    }

    /**
     * The mixed border uses B_254 with 0.5f instead of MIXED_CANDLES_FILL, so changing that
     * constant leaves this border unchanged.
     */
    @Override
    public Color getRegularMixedCandlesBorderColor() {
        return colorPalette.getColor(B_254, 0.5f);
    }

    @Override
    public Color getRegularMixedCandlesFillColor() {
        // Mixed fills use 0.15f here, 0.25f on hover and 0.1f when dragged, all on
        // MIXED_CANDLES_FILL.
        return colorPalette.getColor(MIXED_CANDLES_FILL, 0.15f);
    }

    @Override
    public Color getRegularTextColor() {
        return colorPalette.getColor(B_258);
    }

    @Override
    public Color getRegularTextBackgroundColor() {
        return colorPalette.getColor(B_201, 0.5f);
    }

    @Override
    public Color getRegularTrendTextColor() {
        // B_206 is also the doji key and the key for the hover and candle point text, so changing
        // it here alone does not affect those other roles.
        return colorPalette.getColor(B_206);
    }

    @Override
    public Color getRegularTrendBackgroundColor() {
        return colorPalette.getColor(B_212);
    }

    @Override
    public Color getRegularIndexColor() {
        return colorPalette.getColor(B_204);
    }

    @Override
    public Color getHoverUpFillColor() {
        return colorPalette.getColor(UP_CANDLE, 0.4f);
    }

    @Override
    public Color getHoverDownFillColor() {
        return colorPalette.getColor(DOWN_CANDLE, 0.25f);
    }

    @Override
    public Color getHoverDojiFillColor() {
        return colorPalette.getColor(DOJI_CANDLE, 0.5f);
    }

    @Override
    public Color getHoverMixedCandlesFillColor() {
        return colorPalette.getColor(MIXED_CANDLES_FILL, 0.25f);
    }

    @Override
    public Color getHoverTextColor() {
        return colorPalette.getColor(B_206);
    }

    /**
     * All four dragged fills use the same 0.1f factor, so dragged candles differ only by key.
     */
    @Override
    public Color getDraggedUpFillColor() {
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
        return colorPalette.getColor(MIXED_CANDLES_FILL, 0.1f);
    }

    /**
     * The candle point border reuses the main background key B_201. Its fill, B_236, is the same
     * key as the regular comparison line and label fill.
     */
    @Override
    public Color getCandlePointBorderColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getCandlePointFillColor() {
        return colorPalette.getColor(B_236);
    }

    @Override
    public Color getComparisonHighlightColor() {
        return colorPalette.getColor(B_210);
    }

    @Override
    public Color getCandlePointTextColor() {
        return colorPalette.getColor(B_206);
    }

    /**
     * Adder borders are B_205 when regular and B_210 on hover and press. Fills are B_244 at 0.5f
     * when regular, then B_240 at 0.5f on hover and 0.8f when pressed.
     */
    @Override
    public Color getAdderBorderColor() {
        return colorPalette.getColor(B_205);
    }

    @Override
    public Color getAdderFillColor() {
        return colorPalette.getColor(B_244, 0.5f);
    }

    @Override
    public Color getHoverAdderBorderColor() {
        return colorPalette.getColor(B_210);
    }

    @Override
    public Color getHoverAdderFillColor() {
        return colorPalette.getColor(B_240, 0.5f);
    }

    @Override
    public Color getPressedAdderBorderColor() {
        return colorPalette.getColor(B_210);
    }

    @Override
    public Color getPressedAdderFillColor() {
        return colorPalette.getColor(B_240, 0.8f);
    }

    @Override
    public Color getRegularComparisonLineColor() {
        return colorPalette.getColor(B_236);
    }

    @Override
    public Color getRegularComparisonLabelFillColor() {
        return colorPalette.getColor(B_236);
    }

    @Override
    public Color getRegularComparisonLabelBorderColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getRegularComparisonLabelTextColor() {
        return colorPalette.getColor(B_208);
    }

    @Override
    public Color getHoverCandlePointFillColor() {
        return colorPalette.getColor(B_240);
    }

    @Override
    public Color getHoverComparisonLineColor() {
        return colorPalette.getColor(B_210);
    }

    @Override
    public Color getHoverComparisonLabelFillColor() {
        return colorPalette.getColor(B_210);
    }

    /**
     * Hover label text and pressed candle point text both use B_201, the main background key. They
     * are drawn over fills from B_210, or B_211 for the pressed label fill.
     */
    @Override
    public Color getHoverComparisonLabelTextColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getPressedCandlePointFillColor() {
        return colorPalette.getColor(B_210);
    }

    @Override
    public Color getPressedCandlePointTextColor() {
        return colorPalette.getColor(B_201);
    }

    @Override
    public Color getPressedComparisonLabelFillColor() {
        return colorPalette.getColor(B_211);
    }

    /**
     * These three overrides are protected, so only this package and subclasses can call them. The
     * dragged item fill uses B_244 at 0.1f, the same key the regular adder fill uses at 0.5f.
     */
    @Override
    protected Color getCurrentDraggedPatternItemBorderColor() {
        return colorPalette.getColor(B_236);
    }

    @Override
    protected Color getCurrentDraggedPatternItemFillColor() {
        return colorPalette.getColor(B_244, 0.1f);
    }

    @Override
    protected Color getHighlightedPatternItemBorderColor() {
        return colorPalette.getColor(B_210);
    }

}
