/*
 * Names the three book display modes, each with a localized full label and a short label. toString
 * returns the full label, so a list or combo box that renders an enum through toString shows that
 * label.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum LevelIIMode {
	
	LEVELII(Constants.LEVEL_2_FULL, Constants.LEVEL_2_SHORT),
	NASDAQ(Constants.NASDAQ_FULL, Constants.NASDAQ_SHORT),
	BATS_EDGE(Constants.BATS_EDGE_FULL, Constants.BATS_EDGE_SHORT);
	
	public final String uiName;
	/**
	 * The compact label, whose fallback for LEVELII is "L-II".
	 */
	public final String shortenName;
	
	LevelIIMode(String uiName, String shortenName) {
		this.uiName = uiName;
		this.shortenName = shortenName;
	}
	
	@Override
	public String toString() {
		return uiName;
	}

	/**
	 * The labels live in a nested holder class because enum constants are created before the
	 * enum's own static fields, and Java rejects constant arguments that read those fields. The
	 * holder class is initialized on its first access, which happens while the constants are being
	 * built.
	 */
	private static class Constants {
	private static final String LEVEL_2_FULL = LocalizerHook.getString_u("userbase.regsheet.LevelIIMode.Level2", "Level II");
	private static final String LEVEL_2_SHORT = LocalizerHook.getString_u("userbase.regsheet.LevelIIMode.L2", "L-II");
	private static final String NASDAQ_FULL = LocalizerHook.getString_u("userbase.regsheet.LevelIIMode.NasdaqFullBook", "NASDAQ Full Book");
	private static final String NASDAQ_SHORT = LocalizerHook.getString_u("userbase.regsheet.LevelIIMode.Nasdaq", "NASDAQ");
	private static final String BATS_EDGE_FULL = LocalizerHook.getString_u("userbase.regsheet.LevelIIMode.BatsEdgeFullBook", "BATS/EDGE Full Book");
	private static final String BATS_EDGE_SHORT = LocalizerHook.getString_u("userbase.regsheet.LevelIIMode.BatsEdge", "BATS/EDGE");
	}
}
