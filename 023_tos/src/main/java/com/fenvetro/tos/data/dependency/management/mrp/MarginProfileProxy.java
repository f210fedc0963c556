/*
 * Proxies a margin profile of a given MarginProfileType, fetching it lazily from a
 * DetachableMarginProfileProvider using the profile id, type, order management system and optional
 * account code. Each overridden getter, setter and lookup goes through getProfile and acts on the
 * cached delegate. The cache begins as MarginProfile.EMPTY_PROFILE with no refresh pending, so
 * results come from the empty profile until forceProfileRefresh is called. After that, the next
 * call asks the provider; a found profile is cached and the flag cleared, while an absent result
 * or an exception leaves the empty profile and the lookup repeats on later calls.
 */
package com.fenvetro.tos.data.dependency.management.mrp;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.kit.MarginingParametersFactory;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.mrp.AbstractMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileOverride;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.data.mrp.MarginProfileType;
import com.fenvetro.tos.data.mrp.REGTSpecialRule;
import com.fenvetro.tos.data.mrp.REGTSpecialRuleType;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;
import com.fenvetro.tos.enums.OrderManagementSystem;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

public class MarginProfileProxy extends MarginProfile {

  private static final long serialVersionUID = 5389378741466001985L;
  private static final Logging log = Logging.getLogging(MarginProfileProxy.class);

  /**
   * Transient, so Java serialization does not write it; only the constructor sets it.
   */
  private final transient DetachableMarginProfileProvider detachableMarginProfileProvider;

  /**
   * immutable fields
   */
  private final int profileId;
  /**
   * Passed to the provider on every lookup, whereas the futures proxy always requests the FUTURES
   * type.
   */
  private final MarginProfileType type;
  private final OrderManagementSystem oms;
  /**
   * May be null; sent as the lookup's securities account number and compared with Objects.equals,
   * so two nulls match.
   */
  private final String tdaAccountCode;

  /**
   * Starts false, so getProfile returns the cached empty profile without a lookup until
   * forceProfileRefresh sets it; only updateCachedProfile clears it.
   */
  private boolean profileRefreshRequired;

  /**
   * cached profile
   */
  private MarginProfile profile = MarginProfile.EMPTY_PROFILE;

  protected MarginProfileProxy(int profileId,
                               MarginProfileType type,
                               DetachableMarginProfileProvider detachableMarginProfileProvider,
                               OrderManagementSystem oms,
                               @Nullable String tdaAccountCode) {
    // Inherited state comes from a default Builder; the overridden methods read the delegate
    // instead.
    super(new Builder());
    this.profileId = profileId;
    this.type = type;
    this.detachableMarginProfileProvider = detachableMarginProfileProvider;
    this.oms = oms;
    this.tdaAccountCode = tdaAccountCode;
  }

  /**
   * Example: forceProfileRefresh on profile 12 with type T, then getMarginParameters asks the
   * provider for (12, account code, oms, T); a found profile is cached and further calls skip the
   * provider until the next forceProfileRefresh, while an empty Optional keeps the flag set.
   */
  private MarginProfile getProfile() {
    if (!profileRefreshRequired) return profile;

    /**
     * pessimistically setting profile to be empty before resolving it.
     */
    try {
      // Reset first so a failed or empty lookup yields the empty profile rather than an older one.
      profile = MarginProfile.EMPTY_PROFILE;
      detachableMarginProfileProvider.getMarginProfile(profileId, tdaAccountCode, oms, type).
          ifPresent(this::updateCachedProfile);
    } catch (Exception e) {
      // The exception is logged and swallowed, so callers still receive the empty profile; this
      // includes a failed cast in updateCachedProfile.
      log.error("Cannot resolve #" + profileId + " margin profile: " + e);
    }
    return profile;
  }

  public void forceProfileRefresh() {
    profileRefreshRequired = true;
  }

  private void updateCachedProfile(AbstractMarginProfile<?, ?> marginProfile) {
    // If the provider returns another profile subclass this cast throws before assignment, leaving
    // the flag set for a retry.
    profile = (MarginProfile) marginProfile;
    profileRefreshRequired = false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    MarginProfileProxy that = (MarginProfileProxy) o;
    // Compares the immutable fields given to the constructor, independent of the cached profile.
    return profileId == that.profileId &&
        type == that.type &&
        oms == that.oms &&
        Objects.equals(tdaAccountCode, that.tdaAccountCode);
  }

  @Override
  public int hashCode() {
    // Uses the same immutable fields as equals.
    return Objects.hash(profileId, type, oms, tdaAccountCode);
  }

  @Override
  public MarginProfileType getType() {
    // Returns the resolved profile's type; the type given to the constructor is used for the
    // lookup and in equals/hashCode.
    return getProfile().getType();
  }

  @Override
  public String getForexMrpProfileId() {
    return getProfile().getForexMrpProfileId();
  }

  @Override
  public TDAPMSpecialRule getPMSpecialRule(TDAPMSpecialRule.Type pmtype, REGTSpecialRuleType rtType, String symbol) {
    return getProfile().getPMSpecialRule(pmtype, rtType, symbol);
  }

  @Override
  public List<TDAPMSpecialRule> getPMSpecialRulesBySymbol(String symbol) {
    return getProfile().getPMSpecialRulesBySymbol(symbol);
  }

  @Override
  public List<TDAPMSpecialRule> getPMSpecialRules(boolean includeDefault) {
    return getProfile().getPMSpecialRules(includeDefault);
  }

  @Override
  public List<TDAPMSpecialRule> getPMSpecialRuleDefaultsList() {
    return getProfile().getPMSpecialRuleDefaultsList();
  }

  @Override
  public Map<TDAPMSpecialRule.Type, List<TDAPMSpecialRule>> getPMSpecialRuleDefaults() {
    return getProfile().getPMSpecialRuleDefaults();
  }

  @Override
  public REGTSpecialRule getRegTSpecialRule(REGTSpecialRuleType type, String symbol) {
    return getProfile().getRegTSpecialRule(type, symbol);
  }

  @Override
  public List<REGTSpecialRule> getRegTSpecialRulesBySymbol(String symbol) {
    return getProfile().getRegTSpecialRulesBySymbol(symbol);
  }

  @Override
  public List<REGTSpecialRule> getRegTSpecialRules(boolean includeDefault) {
    return getProfile().getRegTSpecialRules(includeDefault);
  }

  @Override
  public Map<REGTSpecialRuleType, REGTSpecialRule> getRegTSpecialRuleDefaults() {
    return getProfile().getRegTSpecialRuleDefaults();
  }

  @Override
  @Deprecated
  public MarginProfile merge(MarginProfile mixedInProfile) {
    // Returns whatever the delegate's merge returns, not a proxy.
    return getProfile().merge(mixedInProfile);
  }

  @Override
  public void setToscommonMarginingParameters(MarginingParametersFactory parametersFactory) {
    // Acts on whatever getProfile returns, which is the empty profile until a lookup succeeds, not
    // on the proxy's own inherited state.
    getProfile().setToscommonMarginingParameters(parametersFactory);
  }

  @Override
  public void setToscommonMarginingParameters(MarginingParametersFactory parametersFactory, Instrument instrument) {
    getProfile().setToscommonMarginingParameters(parametersFactory, instrument);
  }

  @Override
  public MarginProfileOverride getInstrumentOverride(Instrument instrument) {
    return getProfile().getInstrumentOverride(instrument);
  }

  @Override
  public MarginProfileOverride getInstrumentOverride(String symbol) {
    return getProfile().getInstrumentOverride(symbol);
  }

  @Override
  public boolean isDefaultForexProfile() {
    return getProfile().isDefaultForexProfile();
  }

  @Override
  public boolean isEmpty() {
    return getProfile().isEmpty();
  }

  @Override
  public MarginProfileParameters getMarginParameters() {
    return getProfile().getMarginParameters();
  }

  @Override
  public String getSecuritiesAccountNumber() {
    return getProfile().getSecuritiesAccountNumber();
  }

  @Override
  public String toString() {
    // Calls getProfile, so printing a proxy with a pending refresh performs a provider lookup,
    // unlike the futures proxy's toString.
    return "TosMrpProxy{" +
        '#' + profileId +
        ": " + getProfile() +
        '}';
  }
}
