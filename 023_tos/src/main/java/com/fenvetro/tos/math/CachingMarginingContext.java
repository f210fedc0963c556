/*
 * Decorator over a TosMarginingContext that memoizes lookups on first use: single values go into
 * fields, and per-key values go into maps created on demand. The real context is also handed to
 * TosMarginingContextAdapter as its delegate. Cached values are never refreshed, so later changes
 * in the real context are not seen through this instance. Forex margin parameters and requests
 * with a null account bypass the cache. The borrow-list flag is remembered only for the most
 * recently asked firm.
 */
package com.fenvetro.tos.math;

import com.fenvetro.rbm.RBMParameters;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.util.LongHashMap;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class CachingMarginingContext extends TosMarginingContextAdapter {

  /**
   * The wrapped context, which can itself be a CachingMarginingContext; extractRealTimeContext
   * follows this chain.
   */
  private final TosMarginingContext realTimeContext;

  private Double interestRate;
  private Map<String, VolatilityContainer> volatilities;
  private Map<String, ArbFreeContext> arbFreeContext;
  private RBMParameters rbmParameters;
  private TOSSpanParameters spanParameters;
  private LongHashMap<MarginProfileParameters> profileParameters;
  private Boolean borrowListsAvailable;
  private ClearingFirm borrowListFirm;
  private Map<String, ExpectedPriceRange> expectedPriceRanges;
  private Map<String, ExpectedPriceRange> riskExpectedPriceRanges;

  private EnumMap<ClearingFirm, MarginProfileParameters> defaultProfileParameters;

  public CachingMarginingContext(TosMarginingContext realTimeContext) {
    super(realTimeContext);
    this.realTimeContext = realTimeContext;
  }

  /**
   * Unwraps nested {@link CachingMarginingContext} instances and returns the innermost context.
   */
  public static TosMarginingContext extractRealTimeContext(TosMarginingContext realTimeContext) {
    // For example, Caching(Caching(real)) loops twice and returns real; a context that is not
    // caching is returned unchanged.
    while (realTimeContext instanceof CachingMarginingContext) {
      realTimeContext = ((CachingMarginingContext) realTimeContext).realTimeContext;
    }
    return realTimeContext;
  }

  @Override
  public double getInterestRate() {
    // A null Double means the rate has not been loaded yet; once loaded it is kept for the life of
    // this object.
    if (interestRate == null) {
      interestRate = realTimeContext.getInterestRate();
    }
    return interestRate;
  }

  @Override
  public VolatilityContainer getVolatilityContainer(String ticker) {
    // The check uses containsKey rather than a null test, so a null container from the real
    // context is cached and not fetched again.
    if (!getVolatilities().containsKey(ticker)) {
      getVolatilities().put(ticker, realTimeContext.getVolatilityContainer(ticker));
    }
    return getVolatilities().get(ticker);
  }

  @Override
  public ArbFreeContext getArbFreeContext(Instrument forInstrument) {
    if (arbFreeContext == null) {
      arbFreeContext = new HashMap<>();
    }
    // Entries are keyed by symbol, so two instruments with the same symbol share one context. A
    // null result is not stored by computeIfAbsent and is fetched again on the next call.
    return arbFreeContext.computeIfAbsent(
        forInstrument.getSymbol(),
        k -> realTimeContext.getArbFreeContext(forInstrument));
  }

  @Override
  public RBMParameters getRBMParameters() {
    // A null answer from the real context is not remembered, so the next call asks again.
    if (rbmParameters == null) {
      rbmParameters = realTimeContext.getRBMParameters();
    }
    return rbmParameters;
  }

  @Override
  public TOSSpanParameters getSpanParameters() {
    if (spanParameters == null) {
      spanParameters = realTimeContext.getSpanParameters();
    }
    return spanParameters;
  }

  @Override
  public MarginProfileParameters getDefaultMarginParameters(ClearingFirm clearingFirm) {
    // EnumMap accepts null values and the check uses containsKey, so a null answer is cached per
    // firm.
    if (!getDefaultProfileParameters().containsKey(clearingFirm)) {
      MarginProfileParameters parameters = realTimeContext.getDefaultMarginParameters(clearingFirm);
      getDefaultProfileParameters().put(clearingFirm, parameters);
    }
    return getDefaultProfileParameters().get(clearingFirm);
  }

  @Override
  public MarginProfileParameters getMarginParameters(AccountSummary account, boolean isForex) {
    // Forex requests always go to the real context; the per-account cache holds only non-forex
    // parameters.
    if (isForex) {
      return realTimeContext.getMarginParameters(account, isForex);
    }

    // A null account is passed through uncached, which also keeps getAccountId from being called
    // on null.
    if (account == null) {
      return realTimeContext.getMarginParameters(account, isForex);
    }

    // Keyed by account id, so different AccountSummary objects with the same id share one entry.
    if (!getProfileParameters().containsKey(account.getAccountId())) {
      MarginProfileParameters parameters = realTimeContext.getMarginParameters(account, isForex);
      getProfileParameters().put(account.getAccountId(), parameters);
    }
    return getProfileParameters().get(account.getAccountId());
  }

  @Override
  public boolean isBorrowListAvailable(ClearingFirm clearingFirm) {
    // Cached for the most recently asked firm; a different firm is fetched again.
    if (borrowListsAvailable == null || borrowListFirm != clearingFirm) {
      borrowListsAvailable = realTimeContext.isBorrowListAvailable(clearingFirm);
      borrowListFirm = clearingFirm;
    }
    return borrowListsAvailable;
  }

  private Map<String, VolatilityContainer> getVolatilities() {
    if (volatilities == null) {
      volatilities = new HashMap<>();
    }
    return volatilities;
  }

  private LongHashMap<MarginProfileParameters> getProfileParameters() {
    if (profileParameters == null) {
      profileParameters = new LongHashMap<>();
    }
    return profileParameters;
  }

  private EnumMap<ClearingFirm, MarginProfileParameters> getDefaultProfileParameters() {
    if (defaultProfileParameters == null) {
      defaultProfileParameters = new EnumMap<>(ClearingFirm.class);
    }
    return defaultProfileParameters;
  }

  @Override
  public ExpectedPriceRange getEpr(Instrument instrument, boolean riskCalculation) {
    // Both maps are created together, so checking one of them is enough.
    if (expectedPriceRanges == null) {
      expectedPriceRanges = new HashMap<>();
      riskExpectedPriceRanges = new HashMap<>();
    }

    // Keyed by symbol, with a separate cache for each riskCalculation flag value.
    Map<String, ExpectedPriceRange> ranges = riskCalculation ? riskExpectedPriceRanges : expectedPriceRanges;
    // A null range is not stored by computeIfAbsent and is requested again next time.
    return ranges.computeIfAbsent(instrument.getSymbol(), s -> realTimeContext.getEpr(instrument, riskCalculation));
  }

}
