/*
 * Three analysis view modes, each holding a localized display name resolved once at class load,
 * with an English fallback.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum AnalysisModelViewMode {
	SHOW_ALL(LocalizerHook.getString_u("userbase.simeditor.analysismodel.AnalysisModelViewMode.ShowAll", "Show All")),
	HIDE_POSITIONS(LocalizerHook.getString_u("userbase.simeditor.analysismodel.AnalysisModelViewMode.HidePositions", "Hide Positions")),
	HIDE_SIMULATIONS(LocalizerHook.getString_u("userbase.simeditor.analysismodel.AnalysisModelViewMode.HideSimulations", "Hide Simulations"));

	private final String displayName;

	AnalysisModelViewMode(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Returns the resolved display name rather than the constant name.
	 */
	@Override
	public String toString() {
		return displayName;
	}
}
