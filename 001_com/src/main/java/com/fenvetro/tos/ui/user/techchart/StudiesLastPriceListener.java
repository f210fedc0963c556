/*
 * Writes each new list of study values into ChartGadget.LAST_STUDIES_VALUES for this context,
 * replacing the previous list. The ContextDescriptor is stored as its PropertyContext type.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.toschart.studyobserver.api.StudiesValuesListener;
import com.fenvetro.toschart.studyobserver.api.StudyInfo;

import java.util.List;

public class StudiesLastPriceListener implements StudiesValuesListener {
	private final PropertyContext cd;

	public StudiesLastPriceListener(ContextDescriptor cd) {
		this.cd = cd;
	}

	@Override
	public void onValuesChanged(List<StudyInfo> newValues) {
		ChartGadget.LAST_STUDIES_VALUES.setValue(cd, newValues);
	}
}
