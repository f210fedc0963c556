/*
 * Callback that receives the expiration series keys added to and removed from a filter in a single
 * change.
 */
package com.fenvetro.tos.ui.user.simeditor.analysismodel;

import com.fenvetro.tos.ui.user.simeditor.ExpirationSeriesKey;

import java.util.Set;

public interface ExpirationSeriesFilterChangesListener {
	void applyExpirationSeriesFilterChanges(Set<ExpirationSeriesKey> addedKeys, Set<ExpirationSeriesKey> removedKeys);
}
