package com.fenvetro.tos.data.mrp;

import com.fenvetro.margining.kit.MarginingParametersFactory;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.Indexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Represents a Margin Requirement Profile, which holds the margin parameters, overrides and special rules.
 * <p>
 * MRP settings define the parameters used for calculating margin requirements
 * <p>
 * <b>The entity is immutable!</b>
 * It may be constructed only via {@link Builder}
 */
public class MarginProfile extends AbstractMarginProfile<MarginProfileParameter, MarginProfileOverride> {
	private static final long serialVersionUID = -4154483271303238684L;

	public static final int DEFAULT_FOREX_PROFILE_ID = 1;
	private static final String MARGIN_PROFILE_NAME_PREFIX = "ngOMS Margin Profile for";
	public static final String FIRM_MARGIN_PROFILE_PREFIX = MARGIN_PROFILE_NAME_PREFIX + " Firm";
	public static final String ACCOUNT_MARGIN_PROFILE_PREFIX = MARGIN_PROFILE_NAME_PREFIX + " account #";
	/**
	 * Built from a blank Builder, so it has no parameters, overrides or special rules.
	 */
	public static final MarginProfile EMPTY_PROFILE = new EmptyMarginProfile();

	/**
	 * Subclass only so that deserialization can be redirected to the shared EMPTY_PROFILE
	 * instance.
	 */
	private static class EmptyMarginProfile extends MarginProfile {
		private static final long serialVersionUID = 789657406105644086L;

		EmptyMarginProfile() {
			super(new Builder());
		}

		/**
		 * Replaces any deserialized copy with the shared instance, so identity checks against
		 * EMPTY_PROFILE still hold after serialization.
		 */
		protected Object readResolve() {
			return EMPTY_PROFILE;
		}
	}

	public static final Indexer<Long, MarginProfile> ID_INDEXER = MarginProfileIdIndexer.INSTANCE;

	private final String forexMrpProfileId;
	private final IndexedSet<TDAPMSpecialRuleIndexer.IndexerKey, TDAPMSpecialRule> tdaPMSpecialRules;
	private final IndexedSet<REGTSpecialRuleIndexer.IndexerKey, REGTSpecialRule> regtSpecialRules;
	private final String securitiesAccountNumber;

	/**
	 * The prefix already ends in "#" and a space is added, so account 12345 gives "ngOMS Margin
	 * Profile for account # 12345".
	 */
	public static String createAccountMarginProfileName(String accountNumber) {
		return ACCOUNT_MARGIN_PROFILE_PREFIX + " " + accountNumber;
	}

	/**
	 * Uses the enum constant name, so renaming a ClearingFirm constant changes the generated
	 * profile name.
	 */
	public static String createFirmMarginProfileName(ClearingFirm clearingFirm) {
		return FIRM_MARGIN_PROFILE_PREFIX + " " + clearingFirm.name();
	}

	/**
	 * Equality depends only on the profile id, so two profiles with the same id but different
	 * parameters, rules or names are equal.
	 */
	@Override
	public boolean equals(Object other) {
		return other != null && other instanceof MarginProfile && getProfileId() == ((MarginProfile)other).getProfileId();
	}

	public static class Builder
			extends AbstractMarginProfile.Builder<MarginProfileParameter, MarginProfileOverride, MarginProfile.Builder> {

		private String forexMrpProfileId;
		private final IndexedSet<TDAPMSpecialRuleIndexer.IndexerKey, TDAPMSpecialRule> pmSpecialRules =
				new IndexedSet<>(TDAPMSpecialRuleIndexer.INSTANCE);
		private final IndexedSet<REGTSpecialRuleIndexer.IndexerKey, REGTSpecialRule> regtSpecialRules =
				new IndexedSet<>(REGTSpecialRuleIndexer.INSTANCE);

		private String securitiesAccountNumber;

		public Builder() {
			forexMrpProfileId = null;
		}

		/**
		 * Each special rule is rebuilt through its own Builder, so this builder holds its own rule
		 * instances rather than the source profile's.
		 */
		public Builder(MarginProfile anotherProfile) {
			super(anotherProfile);
			forexMrpProfileId = anotherProfile.forexMrpProfileId;

			for (TDAPMSpecialRule rule: anotherProfile.tdaPMSpecialRules) {
				pmSpecialRules.add(new TDAPMSpecialRule.Builder(rule).build());
			}

			for (REGTSpecialRule rule: anotherProfile.regtSpecialRules) {
				regtSpecialRules.add(new REGTSpecialRule.Builder(rule).build());
			}

			securitiesAccountNumber = anotherProfile.securitiesAccountNumber;
		}

		public Builder setForexMrpProfileId(String forexMrpProfileId) {
			this.forexMrpProfileId = forexMrpProfileId;
			return this;
		}

		public Builder removePMSpecialRules() {
			pmSpecialRules.clear();
			return this;
		}

		public Builder putPMSpecialRules(Collection<TDAPMSpecialRule> specialRules) {
			pmSpecialRules.addAll(specialRules);
			return this;
		}

		public Builder addPMSpecialRule(TDAPMSpecialRule specialRule) {
			this.pmSpecialRules.add(specialRule);
			return this;
		}

		public Builder removeRegTSpecialRules() {
			regtSpecialRules.clear();
			return this;
		}

		public Builder putRegTSpecialRules(Collection<REGTSpecialRule> specialRules) {
			regtSpecialRules.addAll(specialRules);
			return this;
		}

		public Builder addRegTSpecialRule(REGTSpecialRule specialRule) {
			this.regtSpecialRules.add(specialRule);
			return this;
		}

		/**
		 * Update a specific REGTSpecialRule in the MarginProfile,
		 * based on the provided REGTSpecialRule.
		 * <p>
		 * If a rule with the same REGTSpecialRuleType and symbol already exists, it will be updated with new values
		 * that is not null in provided {@link REGTSpecialRule}.
		 * Otherwise, the provided REGTSpecialRule will be added as a new rule.
		 *
		 * @param specialRule the REGTSpecialRule to update or add in the MarginProfile
		 * @return the Builder instance for method chaining
		 */
		public Builder updateRegTSpecialRule(REGTSpecialRule specialRule) {
			// Rules are keyed by type plus symbol; a null symbol addresses the default rule for
			// that type.
			REGTSpecialRule rule = regtSpecialRules.getByKey(REGTSpecialRuleIndexer.getKey(specialRule.getType(), specialRule.getSymbol()));
			if (rule != null) {
				// The existing rule receives the non-null values of the given rule, and put
				// replaces it under the same key.
				regtSpecialRules.put(new REGTSpecialRule.Builder(rule).applyValidValuesFrom(specialRule).build());
			} else {
				regtSpecialRules.put(specialRule);
			}
			return this;
		}

		/**
		 * Updates REGTSpecialRules set of MarginProfile based on values from provided set.
		 * <p>
		 * If fullUpdate is false, all provided rules will be processed one by one and search rule with same type
		 * and same symbol (or null symbol for default rules).
		 * If rule for some provided rule found, it will be partially updated with provided value with same type and symbol.
		 * {@link REGTSpecialRule.Builder#applyValidValuesFrom(REGTSpecialRule)} provides rules for applying values.
		 * If rule not found, provided rule will be added.
		 * <p>
		 * If fullUpdate is true, every existing rule is processed one by one.
		 * For existing rules with a matching provided rule, the new values are applied.
		 * Existing rules without a matching provided rule are emptied (null values only) and removed from the result set.
		 * After processing existing rules, provided rules that did not match any existing rule will be added.
		 *
		 * @param specialRules set of REGTSpecialRule that need to update
		 * @param fullUpdate indicates whether a full update of REGTSpecialRules set should be performed.
		 * @return the Builder instance for method chaining
		 */
		public Builder updateRegTSpecialRules(Collection<REGTSpecialRule> specialRules, boolean fullUpdate) {
			// A full update treats the given collection as the complete new state; an empty
			// collection removes every existing rule.
			if (fullUpdate) {
				// Indexing the provided rules by the same key lets each existing rule find its
				// match in one lookup.
				IndexedSet<REGTSpecialRuleIndexer.IndexerKey, REGTSpecialRule> newRulesSet = new IndexedSet<>(REGTSpecialRuleIndexer.INSTANCE);
				newRulesSet.addAll(specialRules);
				Collection<REGTSpecialRule> result = new ArrayList<>();
				for (REGTSpecialRule currentRule : regtSpecialRules) {
					// Removing the match here means that what is left in newRulesSet afterwards is
					// only the provided rules that matched nothing.
					REGTSpecialRule rule = newRulesSet.removeKey(REGTSpecialRuleIndexer.INSTANCE.getObjectKey(currentRule));
					REGTSpecialRule.Builder builder = new REGTSpecialRule.Builder(currentRule);
					if (rule != null) {
						builder.applyValidValuesFrom(rule);
					} else { // all REGTSpecialRules must be fully reset, so we populate empty rule and then filtering it out
						builder.emptyRule();
					}
					// This also drops a matched rule whose merged values are all empty.
					if (!builder.isEmptyRule()) {
						result.add(builder.build());
					}
				}
				// Clearing must wait until the loop above has finished iterating regtSpecialRules.
				removeRegTSpecialRules();
				// Unmatched provided rules are added as given, without merging.
				result.addAll(newRulesSet);
				putRegTSpecialRules(result);
			} else {
				// A partial update leaves existing rules that are absent from the collection
				// unchanged.
				specialRules.forEach(this::updateRegTSpecialRule);
			}
			return this;
		}

		/**
		 * Update a specific MarginProfileOverride in the MarginProfile, based on the provided MarginProfileOverride.
		 * <p>
		 * If the MarginProfileOverride already exists in the MarginProfile's overrides,
		 * the existing override will be updated with the provided override values.
		 * If the MarginProfileOverride does not exist in the MarginProfile's overrides,
		 * the provided override will be added to the MarginProfile's overrides.
		 *
		 * @param override The MarginProfileOverride instance to be updated or added.
		 * @return The updated Builder object with the modified MarginProfileOverride.
		 */
		public Builder updateOverride(MarginProfileOverride override) {
			// Old values are copied first, so the provided override's values are applied on top of
			// them.
			MarginProfileOverride.Builder overrideBuilder = new MarginProfileOverride.Builder();
			MarginProfileOverride oldOverride = overrides.getByKey(override.getSymbol());
			if (oldOverride != null) {
				overrideBuilder.copyValuesFrom(oldOverride);
			}
			overrideBuilder.copyValuesFrom(override);
			// putOverride stores the result under the override's symbol, replacing the old entry.
			putOverride(overrideBuilder.build());
			return this;
		}

		@Override
		public MarginProfileParameters buildParameters() {
			return MarginProfileParameters.valueOf(parameters);
		}

		@Override
		protected Map<MarginProfileParameter, MPPValues> createEmptyParametersMap() {
			return new EnumMap<>(MarginProfileParameter.class);
		}

		@Override
		protected Indexer<String, MarginProfileOverride> getOverrideIndexer() {
			return MarginProfileOverrideIndexer.INSTANCE;
		}

		@Override
		protected MarginProfileOverride createNewOverride(MarginProfileOverride o) {
			return new MarginProfileOverride.Builder(o).build();
		}

		public Builder setSecuritiesAccountNumber(String securitiesAccountNumber) {
			this.securitiesAccountNumber = securitiesAccountNumber;
			return this;
		}

		@Override
		protected Builder getThis() {
			return this;
		}

		public MarginProfile build() {
			return new MarginProfile(this);
		}
	}

	/**
	 * The rule sets are copied into new IndexedSets, so later changes to the builder do not reach
	 * this profile.
	 */
	protected MarginProfile(Builder builder) {
		super(builder);
		forexMrpProfileId = builder.forexMrpProfileId;
		tdaPMSpecialRules = new IndexedSet<>(TDAPMSpecialRuleIndexer.INSTANCE, builder.pmSpecialRules);
		regtSpecialRules = new IndexedSet<>(REGTSpecialRuleIndexer.INSTANCE, builder.regtSpecialRules);
		securitiesAccountNumber = builder.securitiesAccountNumber;
	}

	@Override
	public MarginProfileType getType() {
		// Id 0 marks an undefined profile and is checked before the forex test.
		if (profileId == 0) {
			return MarginProfileType.UNDEFINED;
		}
		return isForexProfile() ? MarginProfileType.FOREX : MarginProfileType.REGULAR;
	}

	@Override
	public AbstractMarginProfile<MarginProfileParameter, MarginProfileOverride> getEmptyProfile() {
		return EMPTY_PROFILE;
	}

	@Override
	public String getForexMrpProfileId() {
		return this.forexMrpProfileId;
	}

	/**
	 * Retrieves the TDAPMSpecialRule for a given PM type, RegT type and symbol.
	 *
	 * @param pmtype the PM type of the rule
	 * @param rtType the RegT type of the rule
	 * @param symbol the symbol associated with the rule
	 * @return The TDAPMSpecialRule for the given key, or null if it does not exist.
	 */
	public TDAPMSpecialRule getPMSpecialRule(TDAPMSpecialRule.Type pmtype, REGTSpecialRuleType rtType, String symbol) {
		return tdaPMSpecialRules.getByKey(TDAPMSpecialRuleIndexer.getKey(pmtype, rtType, symbol));
	}

	/**
	 * Rules keyed by a concrete RegT type come first, then legacy rules keyed with a null RegT
	 * type. A null symbol yields the default rules.
	 */
	public List<TDAPMSpecialRule> getPMSpecialRulesBySymbol(String symbol) {
		List<TDAPMSpecialRule> rules = Arrays.stream(TDAPMSpecialRule.Type.values())
				.flatMap(pmType ->
						Arrays.stream(REGTSpecialRuleType.values())
								.map(type -> getPMSpecialRule(pmType, type, symbol))
								.filter(Objects::nonNull))
				.collect(Collectors.toList());
		rules.addAll(getLegacyPMSpecialRulesBySymbol(symbol));
		return rules;
	}

	/**
	 * Legacy rules are the ones stored with a null RegT type.
	 */
	private List<TDAPMSpecialRule> getLegacyPMSpecialRulesBySymbol(String symbol) {
		return Arrays.stream(TDAPMSpecialRule.Type.values())
				.map(pmType -> getPMSpecialRule(pmType, null, symbol))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	/**
	 * Retrieves a list of TDAPMSpecialRule objects.
	 *
	 * @param includeDefault whether to include default special rules
	 *
	 * @return a list of TDAPMSpecialRule objects.
	 * @see #getPMSpecialRuleDefaultsList() to get only default rules
	 */
	public List<TDAPMSpecialRule> getPMSpecialRules(boolean includeDefault) {
		if (tdaPMSpecialRules == null) {
			return Collections.emptyList();
		}
		List<TDAPMSpecialRule> rules = new ArrayList<>(tdaPMSpecialRules);
		if (!includeDefault) {
			// Drops the symbol-less default rules that getPMSpecialRuleDefaultsList finds.
			rules.removeAll(getPMSpecialRuleDefaultsList());
		}
		return rules;
	}

	/**
	 * Retrieves a list of the default TDAPMSpecialRule objects (rules without a symbol).
	 *
	 * @return a list of the default TDAPMSpecialRule objects,
	 * or an empty list if the default rules are not set.
	 */
	public List<TDAPMSpecialRule> getPMSpecialRuleDefaultsList() {
		return getPMSpecialRulesBySymbol(null);
	}

	/**
	 * Retrieves a map of the default TDAPMSpecialRule objects, mapped by their respective types.
	 *
	 * @return a map of the default TDAPMSpecialRule objects mapped by their respective types.
	 */
	public Map<TDAPMSpecialRule.Type, List<TDAPMSpecialRule>> getPMSpecialRuleDefaults() {
		// Values are lists because one PM type can have defaults for several RegT types plus a
		// legacy one.
		return this.getPMSpecialRuleDefaultsList().stream()
				.collect(Collectors.groupingBy(TDAPMSpecialRule::getPmType));
	}


	/**
	 * Retrieves the RegTSpecialRule for a given Type of securities, and symbol.
	 *
	 * @param type the type of the rule
	 * @param symbol the symbol associated with the rule
	 * @return The REGTSpecialRule for the given Type and symbol, or null if it does not exist.
	 */
	public REGTSpecialRule getRegTSpecialRule(REGTSpecialRuleType type, String symbol) {
		return regtSpecialRules.getByKey(REGTSpecialRuleIndexer.getKey(type, symbol));
	}

	public List<REGTSpecialRule> getRegTSpecialRulesBySymbol(String symbol) {
		return Arrays.stream(REGTSpecialRuleType.values())
				.map(type -> REGTSpecialRuleIndexer.getKey(type, symbol))
				.map(regtSpecialRules::getByKey)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	/**
	 * Retrieves a list of REGTSpecialRule objects containing the regulatory special rules.
	 * @param includeDefault whether to include default regular t special rules.
	 * @return a list of REGTSpecialRule objects containing the regulatory special rules.
	 * @see #getRegTSpecialRuleDefaults() to get the default REGTSpecialRule objects
	 */
	public List<REGTSpecialRule> getRegTSpecialRules(boolean includeDefault) {
		if (regtSpecialRules == null) {
			return Collections.emptyList();
		}
		List<REGTSpecialRule> rules = new ArrayList<>(regtSpecialRules);
		if (!includeDefault) {
			// Drops the default rules, i.e. those stored with a null symbol.
			rules.removeAll(getDefaultsREGTSpecialRules());
		}
		return rules;
	}

	/**
	 * Retrieves a map of the default REGTSpecialRule objects mapped by their respective types.
	 *
	 * @return a map of the default REGTSpecialRule objects mapped by their respective types, or an empty map if the
	 * default rules are not set.
	 */
	public Map<REGTSpecialRuleType, REGTSpecialRule> getRegTSpecialRuleDefaults() {
		// toMap cannot hit a duplicate key: defaults are keyed by (type, null), so there is at
		// most one per type.
		return getDefaultsREGTSpecialRules().stream()
				.collect(Collectors.toMap(REGTSpecialRule::getType, Function.identity()));
	}

	/**
	 * Retrieves a list of the default REGTSpecialRule objects.
	 *
	 * @return a list of the default REGTSpecialRule objects, or an empty list if the default rules are not set.
	 */
	public List<REGTSpecialRule> getDefaultsREGTSpecialRules() {
		return Arrays.stream(REGTSpecialRuleType.values())
				.map(type -> getRegTSpecialRule(type, null))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	/**
	 * Merges the MarginProfileParameters  of the current profile with a mixed in profile.
	 * If no parameters or overrides are presented in mixed in profile, it will return the original profile.
	 * Otherwise, return new MarginProfile with combined marginParameters and Lists of overrides
	 *
	 * @param mixedInProfile The profile to be merged in.
	 * @return The merged MarginProfile
	 */
	@Deprecated
	public MarginProfile merge(MarginProfile mixedInProfile) {
		// Special rules of the mixed-in profile are not checked, so a profile carrying only
		// special rules leaves this one unchanged.
		if (mixedInProfile.getParameters().isEmpty() && mixedInProfile.getOverrides().isEmpty()) {
			return this;
		}
		// The result carries only the clearing firm, parameters and overrides. Id, name, special
		// rules, forex id and account number stay as a fresh Builder leaves them. Mixed-in values
		// are put second.
		return new MarginProfile.Builder()
				.setClearingFirm(clearingFirm)
				.putMarginProfileParameters(getMarginParameters())
				.putMarginProfileParameters(mixedInProfile.getMarginParameters())
				.putOverrides(getOverrides())
				.putOverrides(mixedInProfile.getOverrides())
				.build();
	}

	/**
	 * Sets the toscommon margining parameters based on the current MarginProfile and the provided MarginingParametersFactory.
	 *
	 * @param parametersFactory the MarginingParametersFactory used to set the toscommon margining parameters
	 */
	public void setToscommonMarginingParameters(MarginingParametersFactory parametersFactory) {
		// The Canadian flag is set on the factory before the profile parameters are applied to it.
		parametersFactory.setCanadian(clearingFirm.isCanadian());
		parameters.setToscommonMarginingParameters(parametersFactory);
	}

	/**
	 * Sets the toscommon margining parameters for a specific instrument based on the current MarginProfile and the provided MarginingParametersFactory.
	 *
	 * @param parametersFactory the MarginingParametersFactory used to set the toscommon margining parameters
	 * @param instrument the specific instrument for which margining parameters are set
	 */
	public void setToscommonMarginingParameters(MarginingParametersFactory parametersFactory, Instrument instrument) {
		// With no override for the instrument the factory is left untouched.
		MarginProfileOverride override = getInstrumentOverride(instrument);
		if (override != null) {
			override.setToscommonMarginingParameters(parametersFactory, instrument);
		}
	}

	/**
	 * Retrieves the instrument override for a given instrument.
	 *
	 * @param instrument the instrument for which the override is retrieved
	 * @return the instrument override if it exists, otherwise returns null
	 */
	public MarginProfileOverride getInstrumentOverride(Instrument instrument) {
		if (instrument == null) {
			return null;
		}
		// The lookup is by underlying symbol, so all instruments on one underlying share a single
		// override.
		return getInstrumentOverride(instrument.getUnderlyingSymbol());
	}

	/**
	 * Gets the instrument override for a given symbol.
	 *
	 * @param symbol The symbol for which to retrieve the instrument override.
	 * @return The instrument override for the given symbol, or null if it does not exist.
	 */
	public MarginProfileOverride getInstrumentOverride(String symbol) {
		return overrides.getByKey(symbol);
	}

	@Override
	public boolean isDefaultForexProfile() {
		// The default forex profile is the one with id DEFAULT_FOREX_PROFILE_ID, i.e. 1.
		return getProfileId() == DEFAULT_FOREX_PROFILE_ID;
	}

	@Override
	public boolean isEmpty() {
		// Name, forex profile id and account number are not considered.
		return parameters.size() == 0
				&& tdaPMSpecialRules.isEmpty()
				&& regtSpecialRules.isEmpty()
				&& overrides.isEmpty();
	}

	@Override
	protected Map<MarginProfileParameter, Double> createEmptyParametersMap() {
		return new EnumMap<>(MarginProfileParameter.class);
	}

	@Override
	public MarginProfileParameters getMarginParameters() {
		return MarginProfileParameters.valueOf(parameters.getValues());
	}

	@Override
	public String getSecuritiesAccountNumber() {
		return securitiesAccountNumber;
	}

	@Override
	public String toString() {
		return "MarginProfile{" +
				"profileId=" + profileId +
				", name='" + name + '\'' +
				", description='" + description + '\'' +
				", forexMrpProfileId=" + forexMrpProfileId +
				", parameters=[" + parameters.size() + "]" +
				", overrides=[" + overrides.size() + "]" +
				", securitiesAccountNumber=" + securitiesAccountNumber +
				'}';
	}
}
