/*
 * Callback that ChartModel fires after its slices change.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import java.util.EventListener;

public interface ChartModelListener extends EventListener {
	void chartModelChanged();
}
