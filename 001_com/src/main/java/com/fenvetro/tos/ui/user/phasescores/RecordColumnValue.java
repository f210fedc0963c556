/*
 * Holds fixed references to a datapoint and its score as one table cell value, which
 * RecordCellRenderer and RecordCellEditor cast to and read.
 */
package com.fenvetro.tos.ui.user.phasescores;

import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresValue;

class RecordColumnValue {

	private final PhaseScoresDatapoint datapoint;
	private final PhaseScoresValue value;

	public RecordColumnValue(PhaseScoresDatapoint datapoint, PhaseScoresValue value) {
		this.datapoint = datapoint;
		this.value = value;
	}

	public PhaseScoresDatapoint getDatapoint() {
		return datapoint;
	}

	public PhaseScoresValue getValue() {
		return value;
	}

}
