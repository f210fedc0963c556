package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import java.util.EventListener;

/**
 * Extends EventListener so that implementations fit standard listener lists.
 */
public interface AnalysisModelListener extends EventListener {
	/**
	 * Called when analysis calculation parameters change.
	 * @param calculationIsRequired true if a recalculation is required
	 */
	void analysisParametersChanged(boolean calculationIsRequired);
}
