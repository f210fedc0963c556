/*
 * Maps execution scanner rules by id and copies each rule on put, get and values. Callers can
 * therefore edit a returned rule without touching the cached state until they put it back. remove
 * returns the stored instance itself, and keySet is the map's live key view.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.data.ExecutionScannerRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CopyOnReadCache {

	private final Map<Integer, ExecutionScannerRule> rulesCache = new HashMap<>();

	public Collection<ExecutionScannerRule> values() {
		List<ExecutionScannerRule> originValues = new ArrayList<>(rulesCache.values());
		List<ExecutionScannerRule> copy = new ArrayList<>(originValues.size());
		for (ExecutionScannerRule originRule : originValues) {
			copy.add(new ExecutionScannerRule(originRule));
		}
		return copy;
	}

	public ExecutionScannerRule get(int ruleId) {
		ExecutionScannerRule rule = rulesCache.get(ruleId);
		return rule == null ? null : new ExecutionScannerRule(rule);
	}

	public ExecutionScannerRule put(int id, ExecutionScannerRule rule) {
		// Returns the previously stored instance, which the central diffs against the arriving
		// version.
		return rulesCache.put(id, new ExecutionScannerRule(rule));
	}

	public ExecutionScannerRule remove(int ruleId) {
		return rulesCache.remove(ruleId);
	}

	public Set<Integer> keySet() {
		return rulesCache.keySet();
	}
}
