/*
 * Holds a fixed axis foreground color and scale-line color, given directly or read once from a
 * chart color scheme at construction. Later changes to the scheme are not picked up.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.toschart.laf.AxisLookAndFeel;

import java.awt.Color;

public class TosChartAxisLookAndFeel implements AxisLookAndFeel {

	private final Color axisColor;
	private final Color scaleColor;

	public TosChartAxisLookAndFeel(TosChartLafColorScheme colorScheme) {
		// Reads both colors from the scheme once and keeps them in final fields.
		this(colorScheme.getAxisColor(), colorScheme.getScaleColor());
	}

	public TosChartAxisLookAndFeel(Color axisColor, Color scaleColor) {
		this.axisColor = axisColor;
		this.scaleColor = scaleColor;
	}

	@Override
	public Color getAxisForeground() {
		return axisColor;
	}

	@Override
	public Color getScaleLinesColor() {
		return scaleColor;
	}
}
