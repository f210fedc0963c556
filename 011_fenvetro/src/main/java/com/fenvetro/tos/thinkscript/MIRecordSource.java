package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Per-symbol data lookups. getCorpActions may return null, so callers must handle absence.
 */
public interface MIRecordSource {
	DataStorage getDataStorage(String symbol);

	/**
	 * Returns a corporate actions holder for the underlying stock for the passed symbol.
     */
	@Nullable
	CorpActionsHolder getCorpActions(String symbol);

	boolean isOptionable(String symbol);
}
