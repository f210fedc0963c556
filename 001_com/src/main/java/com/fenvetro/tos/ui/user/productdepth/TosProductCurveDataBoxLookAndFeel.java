/*
 * Holds the four colors of the floating data box for the product curve chart. The public
 * constructor looks each palette key up once and hands the resulting Color values to the private
 * constructor, which stores them in final fields. The getters return those stored colors, so a
 * look with different colors needs a new instance, since AWT Color objects are immutable. Callers
 * pass keys in the order background, border, name and value, and a wrong order would silently swap
 * colors in the data box.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;

import java.awt.Color;

public class TosProductCurveDataBoxLookAndFeel implements  DataBoxLookAndFeel {
	private final Color floatingDataBoxBackgroundColor;
    private final Color floatingDataBoxBorderColor;
    private final Color floatingDataBoxOhlcNameColor;
    private final Color floatingDataBoxOhlcValueColor;

    public TosProductCurveDataBoxLookAndFeel(ColorPalette colorPalette, ColorKey floatingDataBoxBackgroundColor, ColorKey floatingDataBoxBorderColor, ColorKey floatingDataBoxOhlcNameColor, ColorKey floatingDataBoxOhlcValueColor) {
		// Keys are resolved here, once, so the getters never touch the palette again.
		this(colorPalette.getColor(floatingDataBoxBackgroundColor),
				colorPalette.getColor(floatingDataBoxBorderColor),
                colorPalette.getColor(floatingDataBoxOhlcNameColor),
                colorPalette.getColor(floatingDataBoxOhlcValueColor));
	}
	
	/**
	 * Private so that instances are built only from palette keys through the public constructor.
	 */
	private TosProductCurveDataBoxLookAndFeel(Color floatingDataBoxBackgroundColor, Color floatingDataBoxBorderColor, Color floatingDataBoxOhlcNameColor, Color floatingDataBoxOhlcValueColor) {
		super();
		this.floatingDataBoxBackgroundColor = floatingDataBoxBackgroundColor;
		this.floatingDataBoxBorderColor = floatingDataBoxBorderColor;
		this.floatingDataBoxOhlcNameColor = floatingDataBoxOhlcNameColor;
		this.floatingDataBoxOhlcValueColor = floatingDataBoxOhlcValueColor;
	}
	
	@Override
	public Color getFloatingDataBoxBackgroundColor() {
        return this.floatingDataBoxBackgroundColor;
	}
	
	public Color getFloatingDataBoxBorderColor() {
        return this.floatingDataBoxBorderColor;
	}
	
	public Color getFloatingDataBoxOhlcNameColor() {
        return this.floatingDataBoxOhlcNameColor;
	}
	
	public Color getFloatingDataBoxOhlcValueColor() {
        return this.floatingDataBoxOhlcValueColor;
	}

}
