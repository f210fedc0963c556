/*
 * Colors pie pieces individually. A caller-supplied function maps each piece's id to a palette
 * key, and the palette resolves it at full strength when the piece is selected and with a fixed
 * opacity when it is not. Colors that do not depend on a piece come from the look and feel's
 * standard pie chart scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PieChartColorScheme;

import java.awt.Color;
import java.util.function.Function;

/**
 * A {@link PieChartColorScheme} implementation for multicolor pie piece painting case
 */
public class MultiColorPieChartColorScheme implements PieChartColorScheme {

    private final PieChartColorScheme baseScheme;
    private final ColorPalette palette;
    private final Function<Object, ColorKey> pieceColorFunction;
    /**
     * Opacity passed to the palette for deselected pieces, so the same key resolves to a fainter
     * color when a piece is inactive.
     */
    private final float inactiveColorOpacity;


    /**
     * The base scheme and palette are captured once from the look and feel at construction.
     */
    public MultiColorPieChartColorScheme(SeahorseLookAndFeel laf, Function<Object, ColorKey> pieceColorFunction, float inactiveColorOpacity) {
        this.baseScheme = laf.getColorScheme().getPieChartColorScheme();
        this.palette = laf.getColorPalette();
        this.pieceColorFunction = pieceColorFunction;
        this.inactiveColorOpacity = inactiveColorOpacity;
    }

    @Override
    public Color getSelectedPieceColor(Object colorId) { return palette.getColor(pieceColorFunction.apply(colorId)); }

    /**
     * Both piece getters apply the function on every call. Deselected colors therefore always
     * follow the selected color's key, differing only in opacity.
     */
    @Override
    public Color getDeselectedPieceColor(Object colorId) { return palette.getColor(pieceColorFunction.apply(colorId), inactiveColorOpacity); }

    @Override
    public Color getEmptyPieceColor() {
        return baseScheme.getEmptyPieceColor();
    }

    @Override
    public Color getRolloverOverlayColor() {
        return baseScheme.getRolloverOverlayColor();
    }

    @Override
    public Color getTextLabelColor() {
        return baseScheme.getTextLabelColor();
    }

    @Override
    public Color getBoldTextLabelColor() {
        return baseScheme.getBoldTextLabelColor();
    }

    @Override
    public Color getTextValueColor() {
        return baseScheme.getTextValueColor();
    }
}
