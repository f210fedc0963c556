/*
 * Assembles the figures and table rows for an order confirmation. The constructor checks its
 * dependencies and turns the account-to-order maps into one shared input. It then picks a
 * commission calculator from the tda flag and wires a profile calculator, a margin calculator and
 * three formatters around it. Preparation runs once: margin data a single time and profile data
 * once per available billing plan. calculate() then fills a fresh output holding one margin result
 * plus a profile output and row model per plan. Plan-specific getters read the entries for the
 * selected billing plan, so setBillingPlan changes what they return without recalculating.
 */
package com.fenvetro.tos.util;

import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.OrderProfile;
import com.fenvetro.tos.accounts.AutotradeInstrumentsProvider;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.etf.FreeEtfProvider;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.OrderValidationResult;
import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.OrderWarningSource;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.orders.TDACommissionAndFee;
import com.fenvetro.tos.permissions.GeneralPermission;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationModelBuilder;
import com.fenvetro.tos.util.orderconfirmation.calculator.OrderConfirmationMarginCalculator;
import com.fenvetro.tos.util.orderconfirmation.calculator.OrderConfirmationMarginCalculatorOutput;
import com.fenvetro.tos.util.orderconfirmation.calculator.OrderConfirmationProfileCalculator;
import com.fenvetro.tos.util.orderconfirmation.calculator.OrderConfirmationProfileCalculatorOutput;
import com.fenvetro.tos.util.orderconfirmation.commission.OrderConfirmationCommissionCalculator;
import com.fenvetro.tos.util.orderconfirmation.commission.TdaCommissionCalculator;
import com.fenvetro.tos.util.orderconfirmation.commission.TosCommissionCalculator;
import com.fenvetro.tos.util.orderconfirmation.context.OrderConfirmationInput;
import com.fenvetro.tos.util.orderconfirmation.context.OrderConfirmationInputFactory;
import com.fenvetro.tos.util.orderconfirmation.factory.OrderConfirmationProfileFactory;
import com.fenvetro.tos.util.orderconfirmation.factory.OrderConfirmationValidationFactory;
import com.fenvetro.tos.util.orderconfirmation.format.OrderConfirmationDescriptionsFormatter;
import com.fenvetro.tos.util.orderconfirmation.format.OrderConfirmationMarginFormatter;
import com.fenvetro.tos.util.orderconfirmation.format.OrderConfirmationProfileFormatter;
import com.fenvetro.tos.util.orderconfirmation.format.OrderConfirmationRowModel;
import com.fenvetro.tos.util.orderconfirmation.format.OrderConfirmationRowParameter;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds and formats the Order Confirmation dialog data as rows of label-value pairs.
 */
public class OrderConfirmationModel {

    /**
     * Each call returns a new builder, so builders are never shared between models.
     */
    public static OrderConfirmationModelBuilder builder() {
        return new OrderConfirmationModelBuilder();
    }

    /**
     * Starts as REGULAR without being checked against the available plans; only setBillingPlan
     * enforces membership, and plan-specific getters use this value as the key into the output
     * maps.
     */
    private BillingPlan billingPlan = BillingPlan.REGULAR;
    private final OrderConfirmationInput input;

    private final OrderConfirmationProfileCalculator profileCalculator;
    private final OrderConfirmationMarginCalculator marginCalculator;

    private final OrderConfirmationDescriptionsFormatter descriptionsFormatter;
    private final OrderConfirmationProfileFormatter profileFormatter;
    private final OrderConfirmationMarginFormatter marginFormatter;

    /**
     * Prepared once in the constructor and reused by every calculate() call; margin data does not
     * depend on the billing plan.
     */
    private final OrderConfirmationMarginCalculator.CalculationData marginCalculationData;
    /**
     * Holds one prepared entry per available billing plan, filled in the constructor; calculate()
     * looks plans up here, so a plan without an entry gets nothing prepared.
     */
    private final Map<BillingPlan, OrderConfirmationProfileCalculator.CalculationData> profileCalculationDataMap =
            new EnumMap<>(BillingPlan.class);
    /**
     * True only when a passport was given and it grants the billing plan selection permission;
     * isPlanSelectionAvailable also requires stock among the orders.
     */
    private final boolean billingSelectionAvailable;

    /**
     * Replaced with a new instance on every calculate() call, so getters always read the latest
     * run.
     */
    private CalculationOutput output;

    /**
     * The order of steps matters: input must exist before the commission calculator is chosen and
     * before isPlanSelectionAvailable() is called for the profile formatter, because both read it.
     */
    @Deprecated
    public OrderConfirmationModel(
        @NotNull Map<Account, Collection<OrderData>> accountToOrders,
        @NotNull Map<Account, Collection<OrderData>> accountToOriginalNgOmsOrders,
        @NotNull TosMarginingContext marginingContext,
        @NotNull InstrumentPricing pricing,
        @NotNull InstrumentSource source,
        @NotNull CurrencyConverter converter,
        @Nullable Currency currency,
        @Nullable Currency fxCurrency,
        @NotNull MoneyFormatters formatters,
        boolean tda,
        boolean checkBillingPlan,
        boolean onDemand,
        @NotNull List<FuturesFeeData> futuresFeeDatas,
        @Nullable UserPassport userPassport,
        @NotNull FreeEtfProvider provider,
        @NotNull CitiTradeRestrictionsProvider citiTradeRestrictionsProvider,
        @NotNull AutotradeInstrumentsProvider autotradeInstrumentsProvider,
        @Nullable Map<OrderData, TDACommissionAndFee> tdaCommissionAndFees,
        @NotNull CoercedStrikeCalculator coercedStrikeCalculator,
        @NotNull DataFormatters dataFormatters
    ) {
        // Ten arguments are checked here; a null in any of them throws NullPointerException with
        // the named message before any other work starts.
        Objects.requireNonNull(marginingContext,
                "The 'marginingContext' value is required");
        Objects.requireNonNull(pricing,
                "The 'pricing' value is required");
        Objects.requireNonNull(source,
                "The 'source' value is required");
        Objects.requireNonNull(converter,
                "The 'converter' value is required");
        Objects.requireNonNull(formatters,
                "The 'formatters' value is required");
        Objects.requireNonNull(futuresFeeDatas,
                "The 'futuresFeeDatas' value is required");
        Objects.requireNonNull(provider,
                "The 'provider' value is required");
        Objects.requireNonNull(citiTradeRestrictionsProvider,
                "The 'citiTradeRestrictionsProvider' value is required");
        Objects.requireNonNull(autotradeInstrumentsProvider,
                "The 'autotradeInstrumentsProvider' value is required");
        Objects.requireNonNull(coercedStrikeCalculator,
                "The 'coercedStrikeCalculator' value is required");

        // A null passport means no selection permission, so plan selection stays unavailable for
        // the model's lifetime.
        billingSelectionAvailable = userPassport != null &&
                userPassport.isAllowed(GeneralPermission.BILLING_PLAN_SELECTION);
        // Later steps read commissions, orders, plans and currencies from this single input rather
        // than from the raw constructor arguments.
        input = new OrderConfirmationInputFactory().processInput(marginingContext, accountToOrders,
                accountToOriginalNgOmsOrders, checkBillingPlan, currency, fxCurrency, tdaCommissionAndFees);
        OrderConfirmationCommissionCalculator commissionCalculator;
        boolean tdaCommissionAvailable;
        // With tda the calculator reuses the commission and fee data carried in the input, and
        // whether TDA commission is shown is decided over the input's orders; otherwise
        // commissions are computed through a strategy built from the converter and global
        // parameters, and the TDA flag is false.
        if (tda) {
            TdaCommissionCalculator tdaCalculator = new TdaCommissionCalculator(input.getCommissionAndFees());
            commissionCalculator = tdaCalculator;
            tdaCommissionAvailable = tdaCalculator.showTDACommissionAndFee(input.getAccountToOrders());
        } else {
            commissionCalculator = new TosCommissionCalculator(
                    new DefaultCalculateCommissionsStrategy(converter, marginingContext.getGlobalParameters()),
                    coercedStrikeCalculator,
                    converter,
                    provider
            );
            tdaCommissionAvailable = false;
        }
        OrderConfirmationProfileFactory profileFactory =
                new OrderConfirmationProfileFactory(
                        coercedStrikeCalculator, converter, pricing, tda, userPassport);
        // Counts accounts, not orders: one account holding five orders gives true, while two
        // accounts give false.
        boolean forcePnrRiskinessValidation = accountToOrders.size() == 1; // only for a single account
        OrderConfirmationValidationFactory validationFactory = new OrderConfirmationValidationFactory(
                autotradeInstrumentsProvider, citiTradeRestrictionsProvider,
                coercedStrikeCalculator, converter, marginingContext, pricing, source, forcePnrRiskinessValidation);

        // Both calculators share the same commission calculator instance, so profile and margin
        // figures use one commission source.
        profileCalculator = new OrderConfirmationProfileCalculator(
                commissionCalculator, converter, futuresFeeDatas, profileFactory);
        marginCalculator = new OrderConfirmationMarginCalculator(
                commissionCalculator, converter, tdaCommissionAvailable, validationFactory);

        descriptionsFormatter = new OrderConfirmationDescriptionsFormatter(dataFormatters, userPassport);
        // isPlanSelectionAvailable() is evaluated once here, so the formatter keeps the permission
        // and stock flag as they were at construction.
        profileFormatter = new OrderConfirmationProfileFormatter(
                formatters, onDemand, isPlanSelectionAvailable(), tda, tdaCommissionAvailable, userPassport);
        marginFormatter = new OrderConfirmationMarginFormatter(formatters);

        //preparation
        marginCalculationData = marginCalculator.prepare(input);
        // Only plans listed by the input are prepared; calculate() walks the same list, so every
        // prepared plan gets an output entry.
        for (BillingPlan plan : input.getAvailableBillingPlans()) {
            profileCalculationDataMap.put(plan, profileCalculator.prepare(input, plan));
        }
        // Running the calculation here guarantees output is set before any getter is called.
        calculate();
    }

    /**
     * The new output is assigned before it is filled. The margin result is computed once and
     * shared by all plans, while each plan gets its own row model and profile output.
     */
    public void calculate() {
        output = new CalculationOutput();
        output.margin = marginCalculator.calculate(marginCalculationData);
        for (BillingPlan plan : input.getAvailableBillingPlans()) {
            OrderConfirmationRowModel rowModel = new OrderConfirmationRowModel();
            output.rowModelMap.put(plan, rowModel);

            OrderConfirmationProfileCalculatorOutput profileOutput = profileCalculator
                    .calculate(profileCalculationDataMap.get(plan));
            output.profileMap.put(plan, profileOutput);

            // For each plan's row model the formatters are called in this order: descriptions,
            // then profile rows for that plan, then the buying power effect from the shared margin
            // result. Only the profile step receives the plan.
            descriptionsFormatter.buildDescriptions(input, rowModel);
            profileFormatter.buildProfileRows(input, profileOutput, rowModel, plan);
            marginFormatter.showBpEffect(input, output.margin, rowModel);
        }
    }

    public Currency getCurrency() {
        return input.getCurrency();
    }

    public Currency getForexCurrency() {
        return input.getFxCurrency();
    }

    public Collection<BillingPlan> getAvailablePlans() {
        return input.getAvailableBillingPlans();
    }

    public BillingPlan getBillingPlan() {
        return billingPlan;
    }

    /**
     * A plan outside the available list throws IllegalArgumentException and leaves the current
     * plan unchanged.
     */
    public void setBillingPlan(BillingPlan billingPlan) {
        if (!input.getAvailableBillingPlans().contains(billingPlan)) {
            throw new IllegalArgumentException("Unavailable plan: " + billingPlan);
        }
        this.billingPlan = billingPlan;
    }

    public boolean isPlanSelectionAvailable() {
        // plan selection requires the permission and stock among the orders
        return billingSelectionAvailable && input.isHasStock();
    }

    public double getCommission() {
        return getProfileOutput().getCommission();
    }

    public double getCost() {
        return getProfileOutput().getCost();
    }

    public double getFee() {
        return getProfileOutput().getFee();
    }

    /**
     * A cell is editable only in column 0, when plan selection is available overall and the row's
     * parameter marks it editable.
     */
    public boolean isPlanSelectionAvailable(int row, int column) {
        return column == 0 && isPlanSelectionAvailable() && getRowModel().getValues(row).isPlanSelectionEditable();
    }

    public double getMaxProfit() {
        return getProfileOutput().getProfile().getMaximum();
    }

    public double getMaxLoss() {
        return getProfileOutput().getProfile().getMinimum();
    }

    /**
     * Returns null rather than an empty array when the profile has no points; with three points
     * the array has length 3 in the profile's index order.
     */
    public double[] getBreakPoints() {
        OrderProfile profile = getProfileOutput().getProfile();
        int n = profile.getPointCount();
        if (n == 0)
            return null;
        double[] pts = new double[n];
        for (int i = 0; i < n; i++)
            pts[i] = profile.getPoint(i);
        return pts;
    }

    /**
     * Looks up the profile output of the currently selected plan in the latest output.
     */
    private OrderConfirmationProfileCalculatorOutput getProfileOutput() {
        return output.profileMap.get(billingPlan);
    }

    private OrderConfirmationRowModel getRowModel() {
        return output.rowModelMap.get(billingPlan);
    }

    /**
     * Margin getters read the single margin result shared by all plans, so changing the billing
     * plan does not change them.
     */
    public MarginResult getMarginResult() {
        return output.margin.getMarginResult();
    }

    public MarginResult getFuturesMarginResult() {
        return output.margin.getFuturesMarginResult();
    }

    public MarginResult getForexMarginResult() {
        return output.margin.getForexMarginResult();
    }

    public double getBPEffect() {
        return output.margin.getBpEffect();
    }

    public double getStockBP() {
        return output.margin.getResultingStockBp();
    }

    public double getOptionBP() {
        return output.margin.getResultingOptionBp();
    }

    public double getDTBP() {
        return output.margin.getResultingDtbp();
    }

    public double getForexBPEffect() {
        return output.margin.getForexBpEffect();
    }

    public double getForexBP() {
        return output.margin.getResultingForexBp();
    }

    /**
     * Validation is looked up per account id in the margin output.
     */
    public OrderValidationResult getOrderValidation(int accountId) {
        return output.margin.getValidationResult(accountId);
    }

    public boolean isOvernightFundsUsed() {
        return output.margin.isOvernightFundsUsed();
    }

    /**
     * Always returns an empty list; warning data is exposed through getWarnings and
     * getWarningSources.
     */
    @Deprecated
    public List<String> getWarningMessages() {
        return Collections.emptyList();
    }

    /**
     * Wraps the current output's map in a read-only view; after calculate() a previously returned
     * view still points at the old output's map.
     */
    public Map<Long, Set<OrderWarning>> getWarnings() {
        return Collections.unmodifiableMap(output.margin.getWarnings());
    }

    public Set<OrderWarningSource> getWarningSources() {
        return Collections.unmodifiableSet(output.margin.getWarningSources());
    }

    public boolean isPnrRisky() {
        return output.margin.isPnrRisky();
    }

    /**
     * Row data comes from the row model of the selected billing plan.
     */
    public int getDirection(int row) {
        return getRowModel().getValues(row).getDirection();
    }

    public int getRowCount() {
        return getRowModel().getSize();
    }

    /**
     * Column 0 gives the row's name and column 1 its value; any other column, negative included,
     * throws IndexOutOfBoundsException, while the row index is passed through unchecked.
     */
    public String getValueAt(int row, int col) {
        if (col < 2 && col >= 0) {
            OrderConfirmationRowParameter param = getRowModel().getValues(row);
            if (col == 0) {
                return param.getName();
            } else {
                return param.getValue();
            }
        }
        throw new IndexOutOfBoundsException("No such column exists.");
    }

    /**
     * Per-row flag read from the selected plan's row model.
     */
    public boolean isShowFeesEnabled(int rowIndex) {
        return getRowModel().getValues(rowIndex).isShowFeesEnabled();
    }

    public MultiAccountFees getFees(int row) {
        return getRowModel().getValues(row).getFees();
    }

    public String[] getCostSepFees(int row) {
        return getRowModel().getValues(row).getCostSepFees();
    }

    /**
     * Result holder for one calculate() run: the margin field is set once, and the two maps gain
     * one entry per available plan.
     */
    private static class CalculationOutput {
        private OrderConfirmationMarginCalculatorOutput margin;
        private final Map<BillingPlan, OrderConfirmationProfileCalculatorOutput> profileMap =
                new EnumMap<>(BillingPlan.class);
        private final Map<BillingPlan, OrderConfirmationRowModel> rowModelMap =
                new EnumMap<>(BillingPlan.class);
    }
}
