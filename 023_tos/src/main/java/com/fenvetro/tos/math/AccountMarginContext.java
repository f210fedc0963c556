/*
 * Mutable holder of everything a margining run needs, filled through setters that return this so
 * calls can be chained. The raw pricing is wrapped lazily by InstrumentMapper and the wrapper is
 * cached until setPricing replaces it. The pricing-parameters preparer falls back to
 * RealPricingParametersPreparer when none is set. Projected net liquidation value comes from forex
 * equity for a forex underlying, and otherwise from a new TheoNetLiqCalculator built from the
 * positions, wrapper, proxied pricing and coerced strike calculator. Set those fields before
 * calling getProjectedNetLiq, because the calculator reads them when it is built.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.math.netliq.TheoNetLiqCalculator;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

/**
 * Parameters needed to calculate margining.
 */
public class AccountMarginContext {

  private final TosMarginingContext marginingContext;
  private final CurrencyConverter currencyConverter;
  /**
   * Raw pricing that has not been proxied yet; callers should read it through getPricing so they
   * get the InstrumentMapper proxy.
   */
  private InstrumentPricing pricing = InstrumentPricing.DEFAULT;
  private AccountSummary accountSummary;
  private CoercedStrikeCalculator coercedStrikeCalculator;
  /**
   * Result type used until setType changes it.
   */
  private MarginingResultType type = MarginingResultType.DISSECTION;

  private TDAMarginWrapper wrapper;
  private Collection<Position> positions;
  private ScenarioBasedMarginingResult.BasicPricingParameters parametersPreparer;

  /**
   * Null means the proxy has not been built yet or was cleared by setPricing.
   */
  private InstrumentPricing proxiedPricing;

  /**
   * This constructor leaves accountSummary null, so it must be set before the forex branch of
   * getProjectedNetLiq(pmc), which dereferences it.
   */
  public AccountMarginContext(
      final CurrencyConverter currencyConverter,
      final TosMarginingContext context)
  {
    this.currencyConverter = currencyConverter;
    this.marginingContext = context;
  }

  public AccountMarginContext(
      final CurrencyConverter currencyConverter,
      final TosMarginingContext context,
      final AccountSummary accountSummary)
  {
    this.currencyConverter = currencyConverter;
    this.marginingContext = context;
    this.accountSummary = accountSummary;
  }

  public TosMarginingContext getMarginingContext() {
    return marginingContext;
  }

  public CurrencyConverter getCurrencyConverter() {
    return currencyConverter;
  }

  /**
   * Pricing proxied by {@link InstrumentMapper} for use in the margining context; the proxy is created lazily.
   */
  public InstrumentPricing getPricing() {
    // The margining context is final, so only a change of pricing can make the cached proxy stale.
    if (proxiedPricing == null) {
      InstrumentPricing newProxy = InstrumentMapper.proxyInstrumentPricing(getMarginingContext(), pricing);
      proxiedPricing = newProxy;
      return newProxy;
    }
    return proxiedPricing;
  }

  public AccountMarginContext setPricing(InstrumentPricing pricing) {
    this.pricing = pricing;
    // Dropping the cached proxy forces the next getPricing to wrap the new pricing; without it the
    // old proxy would keep serving the previous pricing.
    proxiedPricing = null;
    return this;
  }

  public AccountSummary getAccountSummary() {
    return accountSummary;
  }

  public AccountMarginContext setAccountSummary(AccountSummary accountSummary) {
    this.accountSummary = accountSummary;
    return this;
  }

  public MarginingResultType getType() {
    return type;
  }

  public AccountMarginContext setType(MarginingResultType type) {
    this.type = type;
    return this;
  }

  public GlobalParameters getGP() {
    return getMarginingContext().getGlobalParameters();
  }

  /**
   * Positions wrapper for margining.
   */
  public TDAMarginWrapper getWrapper() {
    return wrapper;
  }

  public AccountMarginContext setWrapper(TDAMarginWrapper wrapper) {
    this.wrapper = wrapper;
    return this;
  }

  public AccountMarginContext setCoercedStrikeCalculator(CoercedStrikeCalculator coercedStrikeCalculator) {
    this.coercedStrikeCalculator = coercedStrikeCalculator;
    return this;
  }

  public CoercedStrikeCalculator getCoercedStrikeCalculator() {
    return coercedStrikeCalculator;
  }

  public Collection<Position> getPositions() {
    return positions;
  }

  public AccountMarginContext setPositions(Collection<Position> positions) {
    this.positions = positions;
    return this;
  }

  public AccountMarginContext setParametersPreparer(ScenarioBasedMarginingResult.BasicPricingParameters parametersPreparer) {
    this.parametersPreparer = parametersPreparer;
    return this;
  }

  /**
   * @return pricing parameters specially tuned for this account context or default real pricing parameters otherwise
   */
  public ScenarioBasedMarginingResult.BasicPricingParameters getParametersPreparer() {
    // The default is written into the field, so every later call returns the same instance unless
    // setParametersPreparer replaces it.
    if (parametersPreparer == null) {
      parametersPreparer = RealPricingParametersPreparer.INSTANCE;
    }
    return parametersPreparer;
  }

  /**
   * A forex underlying with non-null forexAccountData uses that data's equity. Any other case
   * falls through to the one-argument overload, so a forex pmc with null forexAccountData reads
   * equity from the account summary's forex data instead.
   */
  public double getProjectedNetLiq(@Nullable PositionMarginContext pmc, ForexAccountData forexAccountData) {
    if (!isEmpty(pmc) && pmc.getUnderlying().isForex() && forexAccountData != null) {
      return forexAccountData.getEquity();
    }
    return getProjectedNetLiq(pmc);
  }

  public double getProjectedNetLiq(@Nullable PositionMarginContext pmc) {
    // For a forex underlying, getAccountSummary() and its forex data are dereferenced, so both
    // must be non-null here.
    if (!isEmpty(pmc) && pmc.getUnderlying().isForex()) return getAccountSummary().getForexAccountData().getEquity();
    return getProjectedNetLiqCalculator().calculate(accountSummary);
  }

  /**
   * A null pmc, or one without an underlying, counts as empty and is always sent to the
   * theoretical calculator.
   */
  private static boolean isEmpty(@Nullable PositionMarginContext pmc) {
    return pmc == null || pmc.getUnderlying() == null;
  }

  public TheoNetLiqCalculator getProjectedNetLiqCalculator() {
    // A new calculator is built on each call from the current field values and an empty map as its
    // last argument, so later setter calls affect only later calculations.
    return new TheoNetLiqCalculator(
        positions,
        wrapper,
        getPricing(),
        coercedStrikeCalculator,
        Collections.emptyMap()
    );
  }
}
