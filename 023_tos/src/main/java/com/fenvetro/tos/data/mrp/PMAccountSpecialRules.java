/*
 * Holds portfolio-margin special rules only. Parameters are always the empty parameters, so
 * isEmptyParameters is always true and hasParametersChanges always false.
 */
package com.fenvetro.tos.data.mrp;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PMAccountSpecialRules implements AccountSpecialRules<TDAPMSpecialRule>, Serializable {

	private static final long serialVersionUID = 6342447552369297270L;

	private static final PMAccountSpecialRules EMPTY = new PMAccountSpecialRules(Collections.emptySet());

	private final Set<TDAPMSpecialRule> pmSpecialRules = new HashSet<>();

	public PMAccountSpecialRules(Collection<TDAPMSpecialRule> pmSpecialRules) {
		// A null collection leaves the set empty instead of throwing.
		if (pmSpecialRules != null) {
			this.pmSpecialRules.addAll(pmSpecialRules);
		}
	}

	@Override
	public Set<TDAPMSpecialRule> getSpecialRules() {
		// Read-only view; the set is filled only in the constructor.
		return Collections.unmodifiableSet(pmSpecialRules);
	}

	@Override
	public MarginProfileParameters getParameters() {
		return MarginProfileParameters.EMPTY_PARAMETERS;
	}

	@Override
	public PMAccountSpecialRules getEmptyInstance() {
		return EMPTY;
	}

	@Override
	public boolean isEmptyRules() {
		return pmSpecialRules.isEmpty();
	}

	@Override
	public boolean isEmptyParameters() {
		return true;
	}

	@Override
	public boolean hasRulesChanges(AccountSpecialRules<TDAPMSpecialRule> other) {
		// Only another PMAccountSpecialRules can be compared; any other type throws.
		if (!(other instanceof PMAccountSpecialRules)) {
			throw new IllegalArgumentException("Expected argument of type PMAccountSpecialRules");
		}
		Set<TDAPMSpecialRule> otherRules = other.getSpecialRules();
		// Two-way containment is set equality: {A,B} against {A} fails the second check and
		// reports a change, while the same rules in any order report none.
		return !pmSpecialRules.containsAll(otherRules) || !otherRules.containsAll(pmSpecialRules);
	}

	@Override
	public boolean hasParametersChanges(AccountSpecialRules<TDAPMSpecialRule> other) {
		return false;
	}
}
