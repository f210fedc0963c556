/*
 * Kinds of instrument change an InstrumentEvent can report.
 */
package com.fenvetro.tos.ui.user.centrals.instruments;

public enum InstrumentEventType {
	UNKNOWN_SYMBOL_ERROR,
	ROOT_INSTRUMENT_UPDATE,
	TB_OPTION_CLASS_UPDATE,
	INSTRUMENT_CLASS_UPDATE,
	INSTRUMENT_CONTRACT_UPDATE,
}
