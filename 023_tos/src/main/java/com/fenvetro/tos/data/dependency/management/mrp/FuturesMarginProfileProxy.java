/*
 * Proxies a futures margin profile whose data is fetched lazily from a
 * DetachableMarginProfileProvider, keeping only the lookup key: profile id, order management
 * system and optional account code. Every overridden getter forwards to a cached delegate through
 * getProfile. The cache starts as the empty profile with no refresh pending, so nothing is fetched
 * until forceProfileRefresh is called. A successful lookup then clears the flag, while a missing
 * result or an exception leaves the empty profile and retries on the next call.
 */
package com.fenvetro.tos.data.dependency.management.mrp;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.mrp.AbstractMarginProfile;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileOverride;
import com.fenvetro.tos.data.mrp.MarginProfileType;
import com.fenvetro.tos.data.mrp.TosFuturesMarginProfileParameters;
import com.fenvetro.tos.enums.OrderManagementSystem;

import java.util.Objects;

import javax.annotation.Nullable;

public class FuturesMarginProfileProxy extends FuturesMarginProfile {

  private static final long serialVersionUID = 9136549764305097287L;
  private static final Logging log = Logging.getLogging(FuturesMarginProfileProxy.class);

  /**
   * Transient, so Java serialization does not write it; only the constructor sets it.
   */
  private final transient DetachableMarginProfileProvider detachableMarginProfileProvider;

  /**
   * immutable fields
   */
  private final int profileId;
  private final OrderManagementSystem oms;
  private final String tdaAccountCode;
  /**
   * False at construction, so no lookup happens until forceProfileRefresh sets it; only
   * updateCachedProfile clears it.
   */
  private boolean profileRefreshRequired;
  /**
   * cached profile
   */
  private FuturesMarginProfile profile = FuturesMarginProfile.EMPTY_PROFILE;

  protected FuturesMarginProfileProxy(int profileId,
                                      DetachableMarginProfileProvider detachableMarginProfileProvider,
                                      OrderManagementSystem oms,
                                      @Nullable String tdaAccountCode) {
    // Inherited state comes from a default Builder; the overridden methods below read the delegate
    // instead.
    super(new Builder());
    this.profileId = profileId;
    this.detachableMarginProfileProvider = detachableMarginProfileProvider;
    this.oms = oms;
    this.tdaAccountCode = tdaAccountCode;
  }

  /**
   * Example: after forceProfileRefresh on profile 7, the first call asks the provider; a returned
   * profile is cached and later calls skip the lookup, but an empty Optional keeps the flag set so
   * each call asks again.
   */
  private FuturesMarginProfile getProfile() {
    if (!profileRefreshRequired) return profile;

    /**
     * pessimistically setting profile to be empty before resolving it.
     */
    try {
      // Reset first so an absent result or an exception leaves the empty profile, not the previous
      // one.
      profile = FuturesMarginProfile.EMPTY_PROFILE;
      detachableMarginProfileProvider.getMarginProfile(profileId, tdaAccountCode, oms, MarginProfileType.FUTURES).
          ifPresent(this::updateCachedProfile);
    } catch (Exception e) {
      // Logged, not rethrown, so callers get the empty profile; this also covers a failed cast in
      // updateCachedProfile.
      log.error("Cannot resolve #" + profileId + " futures margin profile: " + e);
    }
    return profile;
  }

  private void updateCachedProfile(AbstractMarginProfile<?, ?> marginProfile) {
    // If the provider returns a different profile subclass this cast throws before assignment, so
    // the flag stays set.
    profile = (FuturesMarginProfile) marginProfile;
    profileRefreshRequired = false;
  }

  public void forceProfileRefresh() {
    profileRefreshRequired = true;
  }

  @Override
  public boolean isNgOmsFuturesMarginProfile() {
    return getProfile().isNgOmsFuturesMarginProfile();
  }

  @Override
  public boolean needsFutureAccountLookupInNgOMS() {
    return getProfile().needsFutureAccountLookupInNgOMS();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    FuturesMarginProfileProxy that = (FuturesMarginProfileProxy) o;
    // Beyond the superclass check, only the lookup key is compared, so resolved and unresolved
    // proxies with the same key match.
    return profileId == that.profileId &&
        oms == that.oms &&
        Objects.equals(tdaAccountCode, that.tdaAccountCode);
  }

  @Override
  public int hashCode() {
    return Objects.hash(profileId, oms, tdaAccountCode);
  }

  @Override
  public TosFuturesMarginProfileParameters getMarginParameters() {
    return getProfile().getMarginParameters();
  }

  @Override
  public FuturesMarginProfileOverride getOverride(String symbol, boolean tdaml) {
    return getProfile().getOverride(symbol, tdaml);
  }

  @Override
  public boolean isOrphanNgOmsAccountProfile() {
    return getProfile().isOrphanNgOmsAccountProfile();
  }

  @Override
  public String getSecuritiesAccountNumber() {
    return getProfile().getSecuritiesAccountNumber();
  }

  @Override
  public String getFuturesAccountNumber() {
    return getProfile().getFuturesAccountNumber();
  }

  @Override
  public Long getIntradayRuleIdentifier() {
    return getProfile().getIntradayRuleIdentifier();
  }

  @Override
  public Long getIraRuleIdentifier() {
    return getProfile().getIraRuleIdentifier();
  }

  @Override
  public Long getNetliqRuleIdentifier() {
    return getProfile().getNetliqRuleIdentifier();
  }

  @Override
  public int getTosAccountId() {
    return getProfile().getTosAccountId();
  }

  @Override
  public boolean mustSaveInNgOms() {
    return getProfile().mustSaveInNgOms();
  }

  @Override
  @Deprecated
  public FuturesMarginProfile merge(FuturesMarginProfile mixedInProfile) {
    return getProfile().merge(mixedInProfile);
  }

  @Override
  public boolean isEmpty() {
    return getProfile().isEmpty();
  }

  @Override
  public String toString() {
    // Reads the field directly, so printing never triggers a lookup and shows the empty profile
    // until one resolves.
    return "FuturesMarginProfileProxy{" +
        "profileId=" + profileId +
        ", delegateProfile={" + profile +
        '}' +
        '}';
  }
}
