/*
 * Draws the box of a check box icon as a rounded square: it fills with the scheme's background
 * color and strokes the border in the scheme's border color at the configured thickness. The
 * corner arc comes from the font-size resolver and the optional arc multiplier.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton.CheckBoxIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonIconColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

import org.jetbrains.annotations.Nullable;

public class SchwabCheckBoxIcon extends CheckBoxIcon {
	private final int arc;
	
	public SchwabCheckBoxIcon(FontSizeResolver fontSizeResolver, FontResolver fontResolver,
			IconFontCharacter checkIconChar, float boxSizeFs, float boxThicknessFs,
			@Nullable Float arcMultiplier) {
		super(fontSizeResolver, fontResolver, checkIconChar, boxSizeFs, boxThicknessFs, arcMultiplier);
		// The arc is computed once here, while the fill recomputes it from the same inputs on each
		// paint.
		this.arc = SeahorseDrawing.calculateArc(fontSizeResolver, arcMultiplier);
	}

	@Override
	protected void paintBox(RadioButtonIconColorScheme colorScheme, Graphics2D g2d, int myx, int myy) {
		// The color and stroke are saved and restored at the end, so the later check mark painting
		// starts from the caller's settings.
		Color oldColor = g2d.getColor();
		Stroke oldStroke = g2d.getStroke();
		
		g2d.setColor(colorScheme.getBackgroundColor());
		// The box is offset vertically by boxy and drawn at boxSize in both directions.
		SeahorseDrawing.fillRoundedRect(g2d, myx, myy + boxy, boxSize, boxSize,
			fontSizeResolver, arcMultiplier);
		g2d.setColor(colorScheme.getBorderColor());
		g2d.setStroke(new BasicStroke(boxThickness));
		g2d.drawRoundRect(myx, myy + boxy, boxSize, boxSize, arc, arc);
		
		g2d.setColor(oldColor);
		g2d.setStroke(oldStroke);
	}
}
