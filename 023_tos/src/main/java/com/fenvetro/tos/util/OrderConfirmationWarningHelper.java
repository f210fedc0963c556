/*
 * Builds the list of risk and disclosure warnings shown when an order is confirmed, from the
 * account, the margining context and the orders. A caller constructs the helper, sets the optional
 * flags, then calls getWarnings; the flags are only read there, so they must be set first.
 * getWarnings gathers messages into a set in fixed order: account-level checks, one trade-type
 * message from TradeType, per-order and per-leg checks, an intraday futures margin check, an
 * optional expected-price-range message, and at most one affiliated-symbol disclosure. The set is
 * then sorted alphabetically, so duplicates collapse and the output order ignores the order of the
 * checks.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.etf.FreeEtfProvider;
import com.fenvetro.tos.data.mrp.TosFuturesMarginProfileParameters;
import com.fenvetro.tos.data.mrp.TosMarginLimits;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.qdext.DoubleFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class OrderConfirmationWarningHelper {
    /**
     * Each message is resolved once, at class load, through LocalizerHook from its key, with the
     * English text as the fallback.
     */
    private static final String REGULATORY_CHARGES_AND_OTHER_FEES =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.RegulatoryChargesAndOtherFees",
                    "Regulatory charges and other fees may be applicable.");
    private static final String STUDY_BASED_ORDERS_CAN_CARRY_RISK =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.StudyBasedOrdersCanCarryRisk",
                    "Study-based orders can carry special risks.");
    private static final String MAY_BE_SUBSTITUTED_WITH_LIMIT =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.MayBeSubstitutedWithLimit",
                    "Due to potentially wide markets or liquidity risks at the time of activation, this order may be manually substituted with a limit order upon activation and worked until filled");
    private static final String WEEKLY_OPTION_WITH_NON_STANDARD_EXP =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.WeeklyOptionWithNonStandardExp",
                    "Please note that you have selected a weekly option series with a \"non-standard\" expiration date.");
    private static final String PRICES_CAN_CHANGE_QUICKLY =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.PricesCanChangeQuickly",
                    "With market orders, prices can change quickly in fast market conditions resulting in execution prices that can be different from the quotes displayed at order entry.");
    /**
     * Filled by String.format with the leg's symbol as %1$s and the increment formatted by
     * DoubleFormat.PRICE as %2$s.
     */
    private static final String MINIMUM_PRICE_INCREMENT =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.MinimumPriceIncrement",
                    "The minimum price increment of instrument %1$s is %2$s. The triggered order may be rejected.");
    private static final String STOP_ORDERS_NO_GUARANTEE =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.StopOrdersNoGuarantee",
                    "With stop orders, there is no guarantee that the execution price will be equal to or near the activation price.");
    private static final String ORDER_IS_BASED_UPON_A_PERCENTAGE =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.OrderIsBasedUponAPercentage",
                    "This order is based upon a percentage of your position in this security at the time the order is routed to market.");
    private static final String ORDER_IS_BASED_UPON_THE_DOLLAR_AMOUNT =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.OrderIsBasedUponTheDollarAmount",
                    "This order is based upon the dollar amount selected and price of the security at the time the order is routed to market.");
    private static final String INTRADAY_FUTURES_MARGIN_RELIEF =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.IntradayFuturesMarginRelief",
                    "Please note that while trading or holding Options on Futures, intraday futures margin relief is not available");
    private static final String SELECTED =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.Selected",
                    "Selected");
    private static final String EXTENDED_HOURS_DISCLOSURE =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.ExtendedHoursDisclosure",
                    "Extended Hours Session orders are subject to the risks outlined in the Extended Hours Disclosure");
    public static final String NONMARGINABLE_FOR_THIRTY_DAYS_WARNING =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.NonMarginableForThirtyDaysWarning",
                    "Position may be non marginable for 30 days from settlement.");
    public static final String SHORT_TERM_REDEMPTION_FEE_WARNING =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.ShortTermRedemptionFeeWarning",
                    "Position may be subject to a short term redemption fee if sold within 30 days of your last purchase.");
    public static final String UNDERLYING_PRICE_BELOW_ZERO_WARNING =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.UnderlyingPriceBelowZeroWarning",
                    "Max Loss and Profit does not reflect underlying price moves below $0. Actual Profits or Losses may be greater than displayed information.");
    /**
     * The two TDA_ variants are added as fixed text; the admin or user wording is picked by
     * isAdminUser.
     */
    static final String TDA_ADMIN_SCHWAB_AFFILIATED_SYMBOL =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.AdminSchwabAffiliatedSymbol",
                    "We are required to disclose to you that Sample Brokerage LLC" +
                            " is the broker dealer for your account, and is controlled by the issuer of this security, Example Holdings Group.");
    static final String TDA_USER_SCHWAB_AFFILIATED_SYMBOL =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.UserSchwabAffiliatedSymbol",
                    "Sample Brokerage LLC is the broker-dealer for your account and is controlled by the issuer of this security, Example Holdings Group.");
    /**
     * The SCHW_ variants take the leg's symbol as their single %s.
     */
    static final String SCHW_ADMIN_SCHWAB_AFFILIATED_SYMBOL =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.SchwAdminSchwabAffiliatedSymbol",
                    "We are required to disclose to you that %s is controlled by Example Holdings Group.");
    static final String SCHW_USER_SCHWAB_AFFILIATED_SYMBOL =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.SchwUserSchwabAffiliatedSymbol",
                    "%s is controlled by Example Holdings Group.");
    static final String COMMISSIONS_UNAVAILABLE =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.CommissionsUnavailable",
                    "Commissions could not be calculated");
    /**
     * Three placeholders, in order: the formatted lower bound of the range, the formatted upper
     * bound, and either the LEARN_MORE_LINK text or an empty string.
     */
    static final String PNR_INSIDE_EPR =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.PnrInsideEpr",
                    "The following order is expected to place the account into a concentrated position" +
                            " with the PNR inside the EPR (%s/%s). " +
                            "Concentrated positions may result in a higher margin req. %s");

    /**
     * The %s receives the FAQ URL from the global parameters; this text is only used when that URL
     * is non-null and non-empty.
     */
    static final String LEARN_MORE_LINK =
            LocalizerHook.getString_u(
                    "commonaccount.util.OrderConfirmationWarningHelper.LearnMoreLink",
                    "<a href='%s'>Learn more.</a>");

    private final Account account;
    private final TosMarginingContext ctx;
    /**
     * A read-only view over the caller's list, set in the constructor; changes the caller later
     * makes to that list still show through it.
     */
    private final List<OrderData> orders;
    private final FreeEtfProvider provider;
    /**
     * When true, the minimum price increment warning is suppressed for every leg.
     */
    private boolean isMpvRounding;
    private boolean isAdminUser;
    /**
     * Only checked for null; any non-null exception adds the commissions-unavailable message.
     */
    private Exception tdaException;
    /**
     * When true, getWarnings reads the first order, so the order list must then contain at least
     * one order.
     */
    private boolean showWarningForPnrRiskyOrder;
    /**
     * Read once in the constructor; it picks which affiliated-symbol wording is used.
     */
    private PlatformDcType platformDc;

    /**
     * Matched exactly and case-sensitively against each order's underlying symbol in
     * TradeType.get, and yields the foreign tax message.
     */
    @NonNls
    private static final Set<String> FOREIGN_TAX_SECURITIES = new HashSet<String>(
            Arrays.asList(
                    "ACRFY", "AEXAY", "AFLYY", "AIQUY", "ALSMY", "ALU", "ARKAY", "ARVCY", "AXAHY",
                    "BICEY", "BNPQY", "BNPZY", "BOUYY", "CGEMY", "CGUSY", "CGV", "CHDRY",
                    "CMSAY", "CNPAY", "CODYY", "CRARY", "CRRFY", "DANOY", "DASTY", "ECIFY",
                    "EFGSY", "ERMAY", "ESLOY", "EUTLY", "FTE", "FURCY", "GDFZY", "HESAY",
                    "IMYSY", "INGIY", "IPSEY", "JCDXY", "LFRGY", "LRLCY", "LVMUY", "MGDDY",
                    "MTPVY", "NEXNY", "NPACY", "NTXFY", "PDRDY", "PEUGY", "PPRUY", "PUBGY",
                    "RALEY", "REMYY", "RXEEY", "SAFRY", "SBGSY", "SCGLY", "SCRYY", "SDXAY",
                    "SEAUY", "SNY", "SZEVY", "THLEY", "TKPPY", "TLPFY", "TOT", "UNRDY",
                    "VCISY", "VE", "VIVHY", "VLEEY", "VLOWY", "ZODFY"));

    /**
     * Reads the platform data-center type at construction, so ctx and its global parameters must
     * be non-null here.
     */
    public OrderConfirmationWarningHelper(Account account, TosMarginingContext ctx, List<OrderData> orders,
                                          FreeEtfProvider provider) {
        this.account = account;
        this.ctx = ctx;
        this.orders = Collections.unmodifiableList(orders);
        this.provider = provider;
        this.platformDc = ctx.getGlobalParameters().getPlatformDc();
    }

    public void setMpvRounding(boolean mpvRounding) {
        isMpvRounding = mpvRounding;
    }

    public void setAdminUser(boolean adminUser) {
        isAdminUser = adminUser;
    }

    public void setTdaException(Exception exception) {
        tdaException = exception;
    }

    public void setShowWarningForPnrRiskyOrder(boolean showWarningForPnrRiskyOrder) {
        this.showWarningForPnrRiskyOrder = showWarningForPnrRiskyOrder;
    }

    /**
     * Covers only MPV rounding: the admin flag, the commission exception and the PNR flag keep
     * their defaults (false, null, false).
     */
    @NotNull
    public static List<String> getWarnings(Account account, TosMarginingContext ctx, List<OrderData> orders,
                                           boolean mpvRounding, FreeEtfProvider provider) {
        OrderConfirmationWarningHelper helper = new OrderConfirmationWarningHelper(account, ctx, orders, provider);
        helper.setMpvRounding(mpvRounding);
        return helper.getWarnings();
    }

    public List<String> getWarnings() {
        // A set, so a message raised by several orders or legs appears once; for example, two
        // weekly legs give one weekly-option warning.
        Set<String> warnings = new HashSet<String>();
        if (tdaException != null)
            warnings.add(COMMISSIONS_UNAVAILABLE);
        if (ClearingFirm.TDW.equals(account.getClearingFirm()))
            warnings.add(REGULATORY_CHARGES_AND_OTHER_FEES);
        TradeType type = TradeType.get(orders);
        if (type.isRisky()) {
            // Only the volatility index type gets a prefix: the underlying symbol, or the word
            // Selected, placed before a message that begins with a space.
            String message = (type == TradeType.VOLATILITY_INDEX_OPTION ? TradeType.getVolatilityIndex(orders) : "") + type.getWarningMessage();
            warnings.add(message);
        }

        for (OrderData order : orders) {
            // The clearing firm is passed along because the provider's lists depend on it.
            if (provider.is30DaysNonMarginable(order.getSymbol(), account.getClearingFirm()))
                warnings.add(NONMARGINABLE_FOR_THIRTY_DAYS_WARNING);
            // The redemption fee warning needs a free-ETF symbol and also neither the account's
            // office code nor its rep code being excluded.
            if (provider.isFreeEtf(order.getSymbol(), account.getClearingFirm()) &&
                    !provider.getFreeEtfSymbolsConfiguration().isOfficeCodeExcluded(account.getOfficeCode()) &&
                    !provider.getFreeEtfSymbolsConfiguration().isRepCodeExcluded(account.getRepCode()))
                warnings.add(SHORT_TERM_REDEMPTION_FEE_WARNING);

            for (OrderCondition condition : order.getConditions()) {
                if (condition.getMethod() == OrderConditionMethod.THINKSCRIPT)
                    warnings.add(STUDY_BASED_ORDERS_CAN_CARRY_RISK);
            }
            if (isServerHeldOrderDisclaimerShown(order))
                warnings.add(MAY_BE_SUBSTITUTED_WITH_LIMIT);
            for (OrderLeg leg : order.getLegs()) {
                if (leg.getInstrument().isWeekly())
                    warnings.add(WEEKLY_OPTION_WITH_NON_STANDARD_EXP);
            }
            OrderType orderType = order.getType();
            // A market order with no wait trigger, wait conditions or wait stop gets this message;
            // a market order with any of them gets STOP_ORDERS_NO_GUARANTEE instead, so the two
            // never both come from the same market order.
            if (orderType == OrderType.MARKET && !orderHasAnyCondition(order))
                for (OrderLeg leg : order.getLegs()) {
                    if (isStockEtfOrForex(leg)) {
                        warnings.add(PRICES_CAN_CHANGE_QUICKLY);
                    }
                }
            // Runs only when equity MPV validation is enabled globally and the order's price is
            // applied later (triggered, conditional, or carrying a stop price).
            if (ctx.getGlobalParameters().getMPVValidateEquity() &&
                    orderHasDelayedPricing(order)) {
                for (OrderLeg leg : order.getLegs()) {
                    Instrument instrument = leg.getInstrument();
                    double increment = instrument.getPriceIncrements().getPriceIncrement();
                    // Only equity legs whose increment is coarser than the PENNY step are flagged,
                    // and only when MPV rounding is off; one message per distinct symbol and
                    // increment.
                    if (instrument.isEquity() && increment > PriceSteps.PENNY.getPriceIncrement() && !isMpvRounding) {
                        warnings.add(String.format(MINIMUM_PRICE_INCREMENT, instrument.getSymbol(),
                                DoubleFormat.PRICE.format(increment)));
                    }
                }
            }
            // Stop and trailing stop orders always qualify, and market orders qualify only when
            // they carry a wait trigger, condition or stop; in each case at least one stock, ETF
            // or forex leg is needed.
            if (orderType == OrderType.STOP || orderType == OrderType.TRAILSTOP ||
                    (orderType == OrderType.MARKET && OrderConfirmationWarningHelper.orderHasAnyCondition(order))) {
                for (OrderLeg leg : order.getLegs()) {
                    if (isStockEtfOrForex(leg)) {
                        warnings.add(STOP_ORDERS_NO_GUARANTEE);
                    }
                }
            }

            if (order.getQuantityLink() == QuantityLink.POSITION_PERCENT)
                warnings.add(ORDER_IS_BASED_UPON_A_PERCENTAGE);
            if (order.getQuantityLink() == QuantityLink.AMOUNT)
                warnings.add(ORDER_IS_BASED_UPON_THE_DOLLAR_AMOUNT);
            if (order.getTTL().isOvernightHours())
                warnings.add(EXTENDED_HOURS_DISCLOSURE);

            // Checks the order's own instrument, not its legs.
            if (order.getInstrument().isFutureOption())
                warnings.add(UNDERLYING_PRICE_BELOW_ZERO_WARNING);
        }

        // Only for intraday futures margining: if intraday margining is not allowed, any futures
        // or future-option order triggers the message; if it is allowed, only future-option orders
        // do.
        if (account.getFuturesMargining() == FuturesMargining.INTRADAY) {
            TosFuturesMarginProfileParameters fmpp = MarginingHelper.getFuturesMarginProfileParameters(account, ctx);
            TosMarginLimits marginLimits = ctx.getMarginLimits();
            boolean tdaml = MarginingHelper.isFuturesMarginingTdaml(account.getIdentity());
            if (!MarginingHelper.isIntradayFuturesMarginingAllowed(account.getSummary(), fmpp, marginLimits, tdaml)) {
                if (MarginingHelper.containsFutureOrdersOrFutureOptionOrders(orders) ||
                        MarginingHelper.containsFutureOptionOrders(orders))
                    warnings.add(INTRADAY_FUTURES_MARGIN_RELIEF);
            } else if (MarginingHelper.containsFutureOptionOrders(orders)) {
                warnings.add(INTRADAY_FUTURES_MARGIN_RELIEF);
            }
        }

        if (showWarningForPnrRiskyOrder) {
            // Takes the expected price range for the first order's instrument only; when no range
            // is returned the message is skipped.
            ExpectedPriceRange expectedPriceRange = ctx.getEpr(orders.get(0).getInstrument(), true);
            if (expectedPriceRange != null) {
                String eprLower = CommonFormatters.formatPercent(expectedPriceRange.getLower());
                String eprUpper = CommonFormatters.formatPercent(expectedPriceRange.getUpper());
                String link = ctx.getGlobalParameters().getPortfolioMarginFaqUrl();
                String resultLink = "";
                if (link != null && !link.isEmpty()) {
                    resultLink = String.format(LEARN_MORE_LINK, link);
                }
                // With lower, upper and no FAQ URL, the last placeholder becomes an empty string
                // and the message ends right after its margin sentence.
                warnings.add(String.format(PNR_INSIDE_EPR, eprLower, eprUpper, resultLink));
            }

        }

        // Runs last, just before sorting, and adds to the same set.
        addSchwabAffiliatedWarning(warnings);
        List<String> result = new ArrayList<String>(warnings);
        // Natural String order, so the displayed order follows the message text; formatted
        // messages sort by their leading words.
        Collections.sort(result);
        return result;
    }

    /**
     * Scans orders and legs in order and stops at the first leg whose symbol is in the configured
     * affiliated list, so at most one such disclosure is added per call, naming that first symbol.
     */
    private void addSchwabAffiliatedWarning(Set<String> warnings) {
        List<String> schwabSymbols = ctx.getGlobalParameters().getSchwabAffiliatedSymbolsAsList();
        for (OrderData order : orders) {
            for (OrderLeg leg : order.getLegs()) {
                if (schwabSymbols.contains(leg.getInstrument().getSymbol())) {
                    if (platformDc.isSchwab()) {
                        warnings.add(isAdminUser ?
                                String.format(SCHW_ADMIN_SCHWAB_AFFILIATED_SYMBOL, leg.getInstrument().getSymbol()) :
                                String.format(SCHW_USER_SCHWAB_AFFILIATED_SYMBOL, leg.getInstrument().getSymbol()));
                    } else {
                        warnings.add(isAdminUser ? TDA_ADMIN_SCHWAB_AFFILIATED_SYMBOL : TDA_USER_SCHWAB_AFFILIATED_SYMBOL);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Forex counts with stocks and ETFs for both market and stop execution warnings.
     */
    private static boolean isStockEtfOrForex(OrderLeg leg) {
        InstrumentType instrumentType = leg.getInstrument().getType();
        return instrumentType == InstrumentType.STOCK || instrumentType == InstrumentType.ETF ||
                instrumentType == InstrumentType.FOREX;
    }

    /**
     * Wait trigger, wait conditions or a wait stop all count; this decides which of the two
     * market-order messages applies.
     */
    private static boolean orderHasAnyCondition(OrderData order) {
        return order.hasWaitTrigger() || order.hasWaitConditions() || order.hasWaitStop();
    }

    /**
     * Requires an order type that carries a price; that price then counts as delayed when the
     * order is triggered, conditional, or its type also has a stop price.
     */
    private static boolean orderHasDelayedPricing(OrderData order) {
        OrderType orderType = order.getType();
        return orderType.hasPrice() && (isTriggeredOrder(order) ||
                isConditionalOrder(order) || orderType.hasStopPrice());
    }

    /**
     * Only the first leg decides whether this is an option order; an order with no legs is never
     * shown the disclaimer.
     */
    private static boolean isServerHeldOrderDisclaimerShown(OrderData order) {
        if (!isOptionOrder(order))
            return false;
        // Each && binds before ||: market and MOC orders need a condition or a trigger, while stop
        // and trailing stop orders qualify on their own.
        return order.getType() == OrderType.MARKET && isConditionalOrder(order) ||
                order.getType() == OrderType.MARKET && isTriggeredOrder(order) ||
                order.getType() == OrderType.STOP ||
                order.getType() == OrderType.TRAILSTOP ||
                order.getType() == OrderType.MOC && isConditionalOrder(order) ||
                order.getType() == OrderType.MOC && isTriggeredOrder(order);
    }

    private static boolean isOptionOrder(OrderData order) {
        return order.getLegsCount() > 0 && order.getLeg(0).getInstrument().isOption();
    }

    private static boolean isConditionalOrder(OrderData order) {
        // A non-empty condition list or a non-zero cancel or trigger time each make the order
        // conditional.
        return !order.getConditions().isEmpty() || order.getCancelTime() != 0 || order.getTriggerTime() != 0;
    }

    private static boolean isTriggeredOrder(OrderData order) {
        // A non-zero trigger order id means the order is activated by another order.
        return order.getTriggerOrderId() != 0;
    }

    /**
     * Classifies the whole order list into one trade type, whose message becomes the single
     * trade-type warning; DEFAULT has an empty message and is the only type not treated as risky.
     */
    private enum TradeType {
        DEFAULT,

        NON_STANDARD_OPTION(
                LocalizerHook.getString_u(
                        "commonaccount.util.OrderConfirmationWarningHelper.TradeType.NonStandardOption",
                        "Please note that you have selected a \'non-standard\' option series and there may " +
                                "be liquidity and settlement risks that you are not aware of.")),
        MINI_OPTION(
                LocalizerHook.getString_u(
                        "commonaccount.util.OrderConfirmationWarningHelper.TradeType.MiniOption",
                        "This is a \'mini\' option which has a deliverable of 10 shares of the underlying security.")),
        NON_STANDARD_MINI_OPTION(
                LocalizerHook.getString_u(
                        "commonaccount.util.OrderConfirmationWarningHelper.TradeType.NonStandardMiniOption",
                        "This is a \'non-standard mini\' option series and there may be liquidity and settlement risks that you are not aware of.")),
        VOLATILITY_INDEX_OPTION(
                LocalizerHook.getString_u(
                        "commonaccount.util.OrderConfirmationWarningHelper.TradeType.VolatilityIndexOption",
                        " option spreads can have non-standard risks. " +
                                "Please use caution or contact us if you are unfamiliar with this product.")),
        PAIR_TRADING(
                LocalizerHook.getString_u(
                        "commonaccount.util.OrderConfirmationWarningHelper.TradeType.PairTrading",
                        "Pair Orders carry special execution risks as each leg executes separately as a market order once your trigger price is met.")),
        FOREIGN_TAX(
                LocalizerHook.getString_u(
                        "commonaccount.util.OrderConfirmationWarningHelper.TradeType.ForeignTax",
                        "Opening transactions in this security may be subject to a foreign tax.")),
        VX_FUTURES(
                LocalizerHook.getString_u(
                        "commonaccount.util.OrderConfirmationWarningHelper.TradeType.VxFutures",
                        "Stop orders and Market orders, including conditional orders, will be rejected by the exchange during the extended session."));

        private final String message;

        /**
         * Orders are checked one at a time, each fully through the checks in source order, and the
         * first hit returns; for example, a single-leg order on a symbol in FOREIGN_TAX_SECURITIES
         * listed before a non-standard option order yields FOREIGN_TAX.
         */
        public static TradeType get(Collection<? extends OrderData> orders) {
            for (OrderData order : orders) {
                // Needs more than one leg, so a single-leg option on a volatility index falls
                // through to the per-leg option checks.
                if (order.getLegsCount() > 1 && (MarginingHelper.VOLATILITY_INDEXES.contains(order.getUnderlyingSymbol()) ||
                        "OEX".equals(order.getUnderlyingSymbol()))) {
                    return VOLATILITY_INDEX_OPTION;
                }
                for (int i = 0; i < order.getLegsCount(); i++) {
                    Instrument legInstrument = order.getLeg(i).getInstrument();
                    // Non-option legs are skipped; a standard, non-mini option leg also continues
                    // the scan instead of returning.
                    if (legInstrument.isOption()) {
                        if (legInstrument.isMiniOption()) {
                            // The first mini leg decides the result, even when a later leg is a
                            // non-standard regular option.
                            return legInstrument.isStandardMiniOption() ? MINI_OPTION : NON_STANDARD_MINI_OPTION;
                        } else {
                            if (!legInstrument.isStandardOption())
                                return NON_STANDARD_OPTION;
                        }
                    }
                }
                if (order.getOrderGroupType() == OrderGroupType.PAIR)
                    return PAIR_TRADING;
                if (FOREIGN_TAX_SECURITIES.contains(order.getUnderlyingSymbol())) {
                    return FOREIGN_TAX;
                }
                if (order.isFutureOrder() && "/VX".equals(order.getUnderlyingInstrument().getRootSymbol())) {
                    return VX_FUTURES;
                }
            }
            return DEFAULT;
        }

        /**
         * Unlike get, this does not accept OEX, so a multi-leg OEX order that was typed as a
         * volatility index option falls back to the word Selected.
         */
        static String getVolatilityIndex(Collection<? extends OrderData> orders) {
            for (OrderData order : orders) {
                if (order.getLegsCount() > 1 && MarginingHelper.VOLATILITY_INDEXES.contains(order.getUnderlyingSymbol())) {
                    return order.getUnderlyingSymbol();
                }
            }
            return SELECTED;
        }

        /**
         * Used only by DEFAULT, giving it an empty message.
         */
        TradeType() {
            this.message = "";
        }

        TradeType(String message) {
            this.message = message;
        }

        public boolean isRisky() {
            return this != DEFAULT;
        }

        public String getWarningMessage() {
            return message;
        }
    }
}
