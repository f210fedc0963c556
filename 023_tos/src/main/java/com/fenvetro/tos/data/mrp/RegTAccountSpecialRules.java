/*
 * Splits incoming RegT special rules into two kinds: account-level rules (ACCT and EPR_ACCT)
 * become margin profile parameters merged into the parameters passed in, while every other rule is
 * kept in a set. Both results are fixed at construction, and the class then answers emptiness and
 * change checks over that set and those parameter values.
 */
package com.fenvetro.tos.data.mrp;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class RegTAccountSpecialRules implements AccountSpecialRules<REGTSpecialRule>, Serializable {

	private static final long serialVersionUID = 5240445552369297173L;

	/**
	 * Shared empty instance returned by getEmptyInstance from every object of this class.
	 */
	private static final RegTAccountSpecialRules EMPTY = new RegTAccountSpecialRules(Collections.emptySet(), MarginProfileParameters.EMPTY_PARAMETERS);

	private final Set<REGTSpecialRule> regTSpecialRules = new HashSet<>();
	/**
	 * Assigned once in the constructor from the merge; a null parameters argument throws
	 * NullPointerException there.
	 */
	private MarginProfileParameters parameters;

	public RegTAccountSpecialRules(Collection<REGTSpecialRule> regTSpecialRules, @NotNull MarginProfileParameters parameters) {
		mergeRegTRulesAndParameters(regTSpecialRules, parameters);
	}

	@Override
	public Set<REGTSpecialRule> getSpecialRules() {
		return Collections.unmodifiableSet(regTSpecialRules);
	}

	@Override
	public MarginProfileParameters getParameters() {
		return parameters;
	}

	@Override
	public RegTAccountSpecialRules getEmptyInstance() {
		return EMPTY;
	}

	private void mergeRegTRulesAndParameters(Collection<REGTSpecialRule> regTSpecialRules, MarginProfileParameters parameters) {
		// A null rule collection is treated as empty. partitioningBy always yields both keys, so
		// account rules land under true and the rest under false.
		var partitionedRules = Optional.ofNullable(regTSpecialRules).orElseGet(Collections::emptyList).stream()
				.collect(Collectors.partitioningBy(RegTAccountSpecialRules::isAccountRegTRule));
		var cusipRules = partitionedRules.getOrDefault(false, Collections.emptyList());
		var accountRules = partitionedRules.getOrDefault(true, Collections.emptyList());
		// Account rules are not stored as rules, so getSpecialRules never returns an ACCT or
		// EPR_ACCT rule.
		this.regTSpecialRules.addAll(cusipRules);
		// Example: an ACCT rule with rate 0.3 and the other three rates NaN yields a map holding
		// only NORMAL_MAINTENANCE_RATE 0.3, which is then merged into the given parameters.
		this.parameters = parameters.merge(convertRegTRulesToParameters(accountRules));
	}

	private static boolean isAccountRegTRule(REGTSpecialRule regTRule) {
		return regTRule.getType() == REGTSpecialRuleType.ACCT || regTRule.getType() == REGTSpecialRuleType.EPR_ACCT;
	}

	private static MarginProfileParameters convertRegTRulesToParameters(List<REGTSpecialRule> regTRules) {
		return extractRegTAcctRuleToParameters(regTRules)
				.merge(extractRegTEprAcctRuleToParameters(regTRules));
	}

	/**
	 * If several ACCT rules are present, findAny keeps a single one of them; with none the result
	 * is the empty parameters.
	 */
	private static MarginProfileParameters extractRegTAcctRuleToParameters(List<REGTSpecialRule> accountRegTRules) {
		return accountRegTRules.stream()
				.filter(rule -> rule.getType() == REGTSpecialRuleType.ACCT)
				.map(rule -> {
					Map<MarginProfileParameter, MPPValues> map = new EnumMap<>(MarginProfileParameter.class);
					saveToMapIfNotNaN(map, MarginProfileParameter.NORMAL_MAINTENANCE_RATE, rule.getRate());
					saveToMapIfNotNaN(map, MarginProfileParameter.LOWER_MAINTENANCE_RATE, rule.getLowRate());
					saveToMapIfNotNaN(map, MarginProfileParameter.MIDDLE_MAINTENANCE_RATE, rule.getMidRate());
					saveToMapIfNotNaN(map, MarginProfileParameter.UPPER_MAINTENANCE_RATE, rule.getHighRate());
					return MarginProfileParameters.valueOf(map);
				}).findAny()
				.orElse(MarginProfileParameters.EMPTY_PARAMETERS);
	}

	/**
	 * EPR_ACCT rules contribute only the ignore-concentration flag; as above, findAny keeps one
	 * rule when several exist.
	 */
	private static MarginProfileParameters extractRegTEprAcctRuleToParameters(List<REGTSpecialRule> accountRegTRules) {
		return accountRegTRules.stream()
				.filter(rule -> rule.getType() == REGTSpecialRuleType.EPR_ACCT)
				.map(rule -> {
					Map<MarginProfileParameter, MPPValues> map = new EnumMap<>(MarginProfileParameter.class);
					map.put(MarginProfileParameter.IGNORE_CONCENTRATION, new BooleanMPPValue(rule.isIgnoreConcentration()));
					return MarginProfileParameters.valueOf(map);
				}).findAny()
				.orElse(MarginProfileParameters.EMPTY_PARAMETERS);
	}

	/**
	 * NaN rates are skipped, so that key is absent from the map.
	 */
	private static void saveToMapIfNotNaN(Map<MarginProfileParameter, MPPValues> map, MarginProfileParameter key, double value) {
		if (!Double.isNaN(value)) {
			map.put(key, new DoubleMPPValues(value));
		}
	}

	@Override
	public boolean isEmptyRules() {
		return regTSpecialRules.isEmpty();
	}

	@Override
	public boolean isEmptyParameters() {
		// Empty means equal to EMPTY_PARAMETERS, not necessarily the same object.
		return MarginProfileParameters.EMPTY_PARAMETERS.equals(parameters);
	}

	@Override
	public boolean hasRulesChanges(AccountSpecialRules<REGTSpecialRule> other) {
		if (!(other instanceof RegTAccountSpecialRules)) {
			throw new IllegalArgumentException("Expected argument of type RegTAccountSpecialRules");
		}
		Set<REGTSpecialRule> otherRules = other.getSpecialRules();
		// Set equality by two-way containment; any other implementation throws above.
		return !regTSpecialRules.containsAll(otherRules) || !otherRules.containsAll(regTSpecialRules);
	}

	@Override
	public boolean hasParametersChanges(AccountSpecialRules<REGTSpecialRule> other) {
		if (!(other instanceof RegTAccountSpecialRules)) {
			throw new IllegalArgumentException("Expected argument of type RegTAccountSpecialRules");
		}
		// Parameters are compared by their value maps with Map.equals, so a key on one side only,
		// or a differing value, reports a change.
		Map<MarginProfileParameter, MPPValues> oldMap = parameters.getValues();
		Map<MarginProfileParameter, MPPValues> newMap = other.getParameters().getValues();
		return !oldMap.equals(newMap);
	}
}
