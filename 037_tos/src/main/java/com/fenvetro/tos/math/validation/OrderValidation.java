/*
 * Validates a batch of orders against one account. Callers fill the inputs through chained
 * setters. validate() then builds an OrderValidationContext from them, asks the reject rules for a
 * code and every warning rule for warnings, and bundles the outcome into an OrderValidationResult.
 * The two rule collections are static and shared by every instance, while the inputs live per
 * instance, so one object describes one validation request. Setters may be called in any order
 * before validate(), and any input left unset reaches the context builder as null or false. An
 * empty order collection yields OK with no warnings.
 */
package com.fenvetro.tos.math.validation;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.accounts.AutotradeInstrumentsProvider;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.factories.ValidatedPositionsBuilder;
import com.fenvetro.tos.math.validation.impl.factories.ValidationContextBuilder;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.dt.DayTradeLimitRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.dt.DayTradeNumberEmCallRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.dtbp.DtbpBelowZeroRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.dtbp.DtbpMissingQuotesRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.dtbp.DtbpNotAvailableRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.dtbp.DtbpProhibitedPositionRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.forex.ForexBpBelowZeroRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.forex.ForexMissingQuotesRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.forex.ForexNoTradingRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.futures.FuturesInsufficientNetliqRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.futures.FuturesIraInsufficientNetliqRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.futures.FuturesLimitExceededRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.futures.FuturesNoRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.futures.FuturesOptionsInsufficientNetliqRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.BondShortSellRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.CannotUseIntradayAndOvernightRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.CannotUseOvernightRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.CashShortSellRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.CloseNonNegotiablePositionRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.CloseOnlyRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.DenyShortSellRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.EmCallOpeningTradeRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.FundAmountOversellRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.FundSharesOversellRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.HardToBorrowRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.NoTradingRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.NonTradableInstrumentRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.OptionApprovalLevelRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.OtcMarketOpeningRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.OtcShortSellRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.TdaNoCusipRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.TdaNonMarginableShortSellRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.TdauNonStandardOptionRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.TdauTradingCapExcessRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.TdwNoFundsAndBondsRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.TradeLimitsRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.general.VerificationRule;
import com.fenvetro.tos.math.validation.impl.rejects.margin.MarginBPViolationsRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.tiny.TinyAccountMarginBuyStockRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.tiny.TinyAccountReuseFundsIntradayRejectRule;
import com.fenvetro.tos.math.validation.impl.rejects.tiny.TinyAccountShortStockRejectRule;
import com.fenvetro.tos.math.validation.impl.warnings.WarningRule;
import com.fenvetro.tos.math.validation.impl.warnings.general.AccountTradeRestrictionWarningRule;
import com.fenvetro.tos.math.validation.impl.warnings.general.AutotradePositionClosingWarningRule;
import com.fenvetro.tos.math.validation.impl.warnings.general.CancelWorkingOrderWarningRule;
import com.fenvetro.tos.math.validation.impl.warnings.general.CitiTradeRestrictionWarningRule;
import com.fenvetro.tos.math.validation.impl.warnings.general.DayTradeClosingAbove25KWarningRule;
import com.fenvetro.tos.math.validation.impl.warnings.general.DayTradeOpeningAbove25KWarningRule;
import com.fenvetro.tos.math.validation.impl.warnings.general.DayTradeOpeningBelow25KWarningRule;
import com.fenvetro.tos.math.validation.impl.warnings.general.EmCallDayTradeWarningRule;
import com.fenvetro.tos.math.validation.impl.warnings.general.FrontEndLoadFundWarningRule;
import com.fenvetro.tos.math.validation.impl.warnings.general.OvernightFundsUsedWarningRule;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.limits.TradeLimitsChecker;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class OrderValidation {

  /**
   * Reject rules consulted by getRejectCode. The first rule that returns a code other than OK ends
   * the check, so the order in which this collection yields its rules decides which code is
   * reported when several would fail.
   */
  private static final Set<RejectRule> REJECT_RULES = new RuleSet<>();
  /**
   * Warning rules consulted by findWarnings. Unlike the reject rules, every one of them runs and
   * their warnings are merged into one set.
   */
  private static final RuleSet<WarningRule> WARNING_RULES;

  static {
    // Filled once at class initialization, so a rule added here applies to every later validate()
    // call on any instance in the process.
    REJECT_RULES.add(new VerificationRule());
    REJECT_RULES.add(new HardToBorrowRejectRule());
    REJECT_RULES.add(new OptionApprovalLevelRejectRule());
    REJECT_RULES.add(new BondShortSellRejectRule());
    REJECT_RULES.add(new FundAmountOversellRejectRule());
    REJECT_RULES.add(new FundSharesOversellRejectRule());
    REJECT_RULES.add(new OtcShortSellRejectRule());
    REJECT_RULES.add(new OtcMarketOpeningRejectRule());
    REJECT_RULES.add(new CloseNonNegotiablePositionRejectRule());
    REJECT_RULES.add(new EmCallOpeningTradeRejectRule());
    REJECT_RULES.add(new DayTradeNumberEmCallRejectRule());
    REJECT_RULES.add(new CashShortSellRejectRule());
    REJECT_RULES.add(new NoTradingRejectRule());
    REJECT_RULES.add(new CloseOnlyRejectRule());
    REJECT_RULES.add(new CannotUseIntradayAndOvernightRejectRule());
    REJECT_RULES.add(new CannotUseOvernightRejectRule());
    REJECT_RULES.add(new TdaNoCusipRejectRule());
    REJECT_RULES.add(new TdaNonMarginableShortSellRejectRule());
    REJECT_RULES.add(new TdwNoFundsAndBondsRejectRule());
    REJECT_RULES.add(new ForexNoTradingRejectRule());
    REJECT_RULES.add(new ForexMissingQuotesRejectRule());
    REJECT_RULES.add(new ForexBpBelowZeroRejectRule());
    REJECT_RULES.add(new FuturesNoRejectRule());
    REJECT_RULES.add(new FuturesIraInsufficientNetliqRejectRule());
    REJECT_RULES.add(new FuturesLimitExceededRejectRule());
    REJECT_RULES.add(new DtbpNotAvailableRejectRule());
    REJECT_RULES.add(new DtbpMissingQuotesRejectRule());
    REJECT_RULES.add(new DtbpProhibitedPositionRejectRule());
    REJECT_RULES.add(new DtbpBelowZeroRejectRule());
    REJECT_RULES.add(new DayTradeLimitRejectRule());
    REJECT_RULES.add(new TinyAccountShortStockRejectRule());
    REJECT_RULES.add(new TinyAccountMarginBuyStockRejectRule());
    REJECT_RULES.add(new TinyAccountReuseFundsIntradayRejectRule());
    REJECT_RULES.add(new MarginBPViolationsRejectRule(false));
    REJECT_RULES.add(new DenyShortSellRejectRule());
    REJECT_RULES.add(new FuturesInsufficientNetliqRejectRule());
    REJECT_RULES.add(new FuturesOptionsInsufficientNetliqRejectRule());
    REJECT_RULES.add(new TradeLimitsRejectRule());
    REJECT_RULES.add(new TdauNonStandardOptionRule());
    REJECT_RULES.add(new TdauTradingCapExcessRule());
    REJECT_RULES.add(new NonTradableInstrumentRejectRule());
  }

  static {
    // Each warning rule added here is always evaluated when there are orders; its position only
    // affects iteration, since all results end up in one set.
    WARNING_RULES = new RuleSet<>();
    WARNING_RULES.add(new FrontEndLoadFundWarningRule());
    WARNING_RULES.add(new EmCallDayTradeWarningRule());
    WARNING_RULES.add(new DayTradeOpeningBelow25KWarningRule());
    WARNING_RULES.add(new DayTradeClosingAbove25KWarningRule());
    WARNING_RULES.add(new DayTradeOpeningAbove25KWarningRule());
    WARNING_RULES.add(new OvernightFundsUsedWarningRule());
    WARNING_RULES.add(new CancelWorkingOrderWarningRule());
    WARNING_RULES.add(new AccountTradeRestrictionWarningRule());
    WARNING_RULES.add(new CitiTradeRestrictionWarningRule());
    WARNING_RULES.add(new AutotradePositionClosingWarningRule());
  }


  /**
   * Obtained once per instance and handed to the context builder's constructor, together with the
   * account and the coerced-strike calculator.
   */
  private final ValidatedPositionsBuilder positionsBuilder = ValidatedPositionsBuilder.getInstance();
  private Account account;
  private TosMarginingContext marginingContext;
  private InstrumentPricing instrumentPricing;
  private InstrumentSource instrumentSource;
  private CurrencyConverter currencyConverter;
  private TradeLimitsChecker tradeLimitsChecker;
  /**
   * Orders to validate. The context built from them exposes getOrders(), and an empty result there
   * short-circuits both the reject and the warning checks.
   */
  private Collection<OrderData> orders;
  private CitiTradeRestrictionsProvider citiTradeRestrictionsProvider;
  private AutotradeInstrumentsProvider autotradeInstrumentsProvider;
  private CoercedStrikeCalculator coercedStrikeCalculator;
  /**
   * Defaults to false and is forwarded unchanged to the context builder.
   */
  private boolean skipMarketOrderMissingPriceCheck;
  /**
   * Defaults to false and is forwarded unchanged to the context builder's
   * setForceValidationForPnrRiskiness.
   */
  private boolean forceValidationForPnrRiskiness;
  /**
   * Forwarded as is to the context builder alongside the orders being validated.
   */
  private Collection<OrderData> originalNgOmsOrders;

  /**
   * Each setter stores its argument without checking it and returns this, so calls can be chained,
   * e.g. new OrderValidation().setAccount(a).setOrders(list).validate().
   */
  public OrderValidation setAccount(Account account) {
    this.account = account;
    return this;
  }

  public OrderValidation setForceValidationForPnrRiskiness(boolean forcePnrCalculation) {
    this.forceValidationForPnrRiskiness = forcePnrCalculation;
    return this;
  }

  public OrderValidation setCoercedStrikeCalculator(CoercedStrikeCalculator coercedStrikeCalculator) {
    this.coercedStrikeCalculator = coercedStrikeCalculator;
    return this;
  }

  public OrderValidation setCurrencyConverter(CurrencyConverter currencyConverter) {
    this.currencyConverter = currencyConverter;
    return this;
  }

  public OrderValidation setOrders(Collection<OrderData> orders) {
    this.orders = orders;
    return this;
  }

  public OrderValidation setOriginalNgOmsOrders(Collection<OrderData> originalNgOmsOrders) {
    this.originalNgOmsOrders = originalNgOmsOrders;
    return this;
  }

  public OrderValidation setMarginingContext(TosMarginingContext marginingContext) {
    this.marginingContext = marginingContext;
    return this;
  }

  public OrderValidation setInstrumentPricing(InstrumentPricing instrumentPricing) {
    this.instrumentPricing = instrumentPricing;
    return this;
  }

  public OrderValidation setInstrumentSource(InstrumentSource instrumentSource) {
    this.instrumentSource = instrumentSource;
    return this;
  }

  public OrderValidation setTradeLimitsChecker(TradeLimitsChecker tradeLimitsChecker) {
    this.tradeLimitsChecker = tradeLimitsChecker;
    return this;
  }

  public OrderValidation setCitiTradeRestrictionsProvider(CitiTradeRestrictionsProvider citiTradeRestrictionsProvider) {
    this.citiTradeRestrictionsProvider = citiTradeRestrictionsProvider;
    return this;
  }

  public OrderValidation setAutotradeInstrumentsProvider(AutotradeInstrumentsProvider autotradeInstrumentsProvider) {
    this.autotradeInstrumentsProvider = autotradeInstrumentsProvider;
    return this;
  }

  public OrderValidation setSkipMarketOrderMissingPriceCheck(boolean skipMarketOrderMissingPriceCheck) {
    this.skipMarketOrderMissingPriceCheck = skipMarketOrderMissingPriceCheck;
    return this;
  }

  /**
   * Builds a fresh context from the current field values on every call, so changing a setter
   * between calls changes the next result. The reject code is computed first; the warnings are
   * then gathered inside createValidationResult, even when the orders are rejected.
   */
  public OrderValidationResult validate() {
    OrderValidationContext context = buildValidationContext();
    RejectCode rejectCode = getRejectCode(context);
    return createValidationResult(context, rejectCode);
  }

  /**
   * Combines the context's account, validation data and collected issues with the given reject
   * code and freshly found warnings. The OrderValidationResult constructor throws
   * NullPointerException if the context yields a null account.
   */
  private static OrderValidationResult createValidationResult(OrderValidationContext context, RejectCode rejectCode) {
    Account account = context.getAccount();
    ValidationData validationData = context.getValidationData();
    Set<OrderWarning> warnings = findWarnings(context);
    return new OrderValidationResult(account, validationData, rejectCode, warnings, context.getIssuesCollector().getIssues());
  }

  private OrderValidationContext buildValidationContext() {
    // Passes every stored input to the builder. A new input field in this class must also be
    // forwarded here, or the rules will never see it.
    return new ValidationContextBuilder(account, positionsBuilder, coercedStrikeCalculator)
        .setOrders(orders)
        .setOriginalNgOmsOrders(originalNgOmsOrders)
        .setMarginingContext(marginingContext)
        .setInstrumentPricing(instrumentPricing)
        .setInstrumentSource(instrumentSource)
        .setCurrencyConverter(currencyConverter)
        .setTradeLimitsChecker(tradeLimitsChecker)
        .setCitiTradeRestrictionsProvider(citiTradeRestrictionsProvider)
        .setAutotradeInstrumentsProvider(autotradeInstrumentsProvider)
        .setSkipMarketOrderMissingPriceCheck(skipMarketOrderMissingPriceCheck)
        .setForceValidationForPnrRiskiness(forceValidationForPnrRiskiness)
        .build();
  }

  /**
   * Public and static so that a context built elsewhere can be checked against the same rules.
   * Returns OK when the context has no orders or when every rule returns OK. Otherwise it returns
   * the first non-OK code; e.g. as soon as one rule returns HARD_TO_BORROW, the rules not yet
   * visited are not called.
   */
  public static RejectCode getRejectCode(OrderValidationContext context) {
    if (!context.getOrders().isEmpty()) {
      for (RejectRule rule : REJECT_RULES) {
        RejectCode rejectCode = rule.getRejectCode(context);
        // Identity comparison is sound here because RejectCode is an enum.
        if (rejectCode != RejectCode.OK) {
          return rejectCode;
        }
      }
    }
    return RejectCode.OK;
  }

  /**
   * Runs every warning rule and merges the results into a HashSet. Warnings that are equal under
   * OrderWarning.equals (same warning code, and either no order on both or orders with the same
   * id) are kept once, with comments ignored. Returns the shared empty set when there are no
   * orders or no warnings, and otherwise an unmodifiable view of the merged set.
   */
  private static Set<OrderWarning> findWarnings(OrderValidationContext context) {
    if (context.getOrders().isEmpty()) {
      return Collections.emptySet();
    }

    Set<OrderWarning> warnings = new HashSet<>();
    for (WarningRule warningRule : WARNING_RULES) {
      // HashSet.addAll needs each rule to return a non-null collection; an empty one simply adds
      // nothing.
      warnings.addAll(warningRule.findWarnings(context));
    }
    return warnings.isEmpty() ? Collections.<OrderWarning>emptySet() : Collections.unmodifiableSet(warnings);
  }
}
