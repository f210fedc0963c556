/*
 * Contract for an account's special margin rules and profile parameters, with an empty instance
 * and change checks.
 */
package com.fenvetro.tos.data.mrp;

import java.util.Set;

public interface AccountSpecialRules<T extends TOSSpecialRule> {

	Set<T> getSpecialRules();

	MarginProfileParameters getParameters();

	AccountSpecialRules<T> getEmptyInstance();

	boolean isEmptyRules();

	boolean isEmptyParameters();

	boolean hasRulesChanges(AccountSpecialRules<T> other);

	boolean hasParametersChanges(AccountSpecialRules<T> other);
}
