/*
 * Immutable pair of outer and inner line colors for a two-line border. The getters return the
 * colors exactly as passed to the constructor, with no palette lookup involved.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DoubleLineBorderColorScheme;

import java.awt.Color;

/**
 * Common implementation for the {@link DoubleLineBorderColorScheme}
 */
public class DoubleLineBorderColorSchemeImpl implements DoubleLineBorderColorScheme {

	private final Color outerLineColor;

	private final Color innerLineColor;

	public DoubleLineBorderColorSchemeImpl(Color outerLineColor, Color innerLineColor) {
		this.outerLineColor = outerLineColor;
		this.innerLineColor = innerLineColor;
	}

	@Override
	public Color getOuterLineColor() {
		return outerLineColor;
	}

	@Override
	public Color getInnerLineColor() {
		return innerLineColor;
	}
}
