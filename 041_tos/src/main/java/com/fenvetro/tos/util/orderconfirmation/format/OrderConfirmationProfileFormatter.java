/*
 * Builds the rows of an order confirmation summary from the calculator output and appends them to
 * the given row model in a fixed order. When the combined profile has options, it adds break-even,
 * maximum profit and maximum loss rows first. With more than one order it then adds one numbered
 * cost row per order, and it always ends with a total cost-of-trade row. Each cost row's text
 * comes from getCostValue, which joins cost, commission and, when fees are shown, a separate fee
 * piece; the pieces are also handed to the row model so fees can be laid out apart. The
 * per-instance flags set in the constructor pick the titles, the formats and whether plan
 * selection is editable.
 */
package com.fenvetro.tos.util.orderconfirmation.format;

import com.fenvetro.margining.OrderProfile;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.MoneyFormatters;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;
import com.fenvetro.tos.util.orderconfirmation.calculator.OrderConfirmationProfileCalculatorOutput;
import com.fenvetro.tos.util.orderconfirmation.context.OrderConfirmationInput;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.fenvetro.tos.util.orderconfirmation.format.OrderConfirmationMessages.*;

public class OrderConfirmationProfileFormatter {
    @NotNull
    private final MoneyFormatters formatters;
    private final boolean onDemand;
    private final boolean planSelectionAvailable;
    private final boolean tda;
    private final boolean tdaCommissionAvailable;
    @Nullable
    private final UserPassport userPassport;

    public OrderConfirmationProfileFormatter(@NotNull MoneyFormatters formatters,
                                             boolean onDemand,
                                             boolean planSelectionAvailable,
                                             boolean tda,
                                             boolean tdaCommissionAvailable,
                                             @Nullable UserPassport userPassport) {
        this.formatters = formatters;
        this.onDemand = onDemand;
        this.planSelectionAvailable = planSelectionAvailable;
        this.tda = tda;
        this.tdaCommissionAvailable = tdaCommissionAvailable;
        this.userPassport = userPassport;
    }

    /**
     * Appends rows and never calls reset on rowModel, so a caller that reuses a model must clear
     * it first.
     */
    public void buildProfileRows(OrderConfirmationInput input, OrderConfirmationProfileCalculatorOutput data,
                                 OrderConfirmationRowModel rowModel, BillingPlan plan) {
        List<OrderData> totalOrders = input.getTotalOrders();
        OrderProfile totalProfile = data.getProfile();
        if (totalProfile.hasOptions()) {
            addOptionsSpecificRows(rowModel, totalOrders, totalProfile, input.getCurrency());
        }

        OrderGroupMarker orderGroupMarker = OrderGroupMarker.find(totalOrders);
        boolean showFeesEnabled = OrderConfirmationUtil.isShowFeesEnabled(tda, userPassport, orderGroupMarker);

        // Per-order rows appear only when there are several orders. The counter i advances only
        // when a row is added, so skipped orders leave no gap in the numbering.
        if (totalOrders.size() > 1) {
            int i = 1;
            for (OrderData order : totalOrders) {
                MultiAccountFees fees = data.getOrderFees(order);
                OrderProfile profile = data.getOrderProfile(order);
                // Orders for which the calculator has no fees or no profile get no row.
                if (fees == null || profile == null)
                    continue;
                // Fees are shown only if the feature is enabled and at least one fee type, from
                // either source list, is non-zero.
                boolean showFee = showFeesEnabled && (!fees.getTosNonZeroFeeTypes().isEmpty() || !fees.getNgOmsNonZeroFeeTypes().isEmpty());
                String[] costVal = getCostValue(plan, profile.getCost(), profile.getCommission(), profile.getFee(), input.getCurrency(), showFee);
                String pattern = showFee ? COST_OF_ORDER_FEE : COST_OF_ORDER;
                // The joined array is the display value. The separate pieces are passed only when
                // getCostValue split them, which means length 3 with fees; otherwise null is
                // passed.
                rowModel.addRow(
                    MessageFormat.format(pattern, (i++)),
                    StringUtils.join(costVal),

                    0,
                    fees,
                    costVal.length == 1 ? null : costVal,
                    showFeesEnabled
                );
            }
        }

        MultiAccountFees totalFees = data.getTotalFees();
        boolean showFee = showFeesEnabled && (!totalFees.getTosNonZeroFeeTypes().isEmpty() || !totalFees.getNgOmsNonZeroFeeTypes().isEmpty());

        // Plan selection is never editable on demand, and for tda only when fees are shown.
        boolean planSelectionEditable = !onDemand && (!tda || showFee);
        String title = getCostOfTradeTitle(tdaCommissionAvailable, onDemand, showFee, tda);

        String[] costVal = getCostValue(plan, data.getCost(), data.getCommission(), data.getFee(), input.getCurrency(), showFee);
        rowModel.addRow(
            title,
            StringUtils.join(costVal),
            0,
            totalFees,
            costVal.length == 1 ? null : costVal,
            showFeesEnabled,
            planSelectionEditable
        );
    }

    private void addOptionsSpecificRows(OrderConfirmationRowModel rowModel, List<OrderData> totalOrders,
                                        OrderProfile totalProfile, Currency currency) {
        String pointsValue = CommonFormatters.formatBreakEvenStockPrices(totalProfile, OrderConfirmationUtil.getUnderlying(totalOrders));

        String profitValue;

        // The order of checks matters. NaN is caught first, and negative infinity is caught by the
        // -0.001 bound as ALWAYS_LOSS, so only positive infinity reaches INFINITE. The small
        // tolerance keeps tiny rounding negatives such as -0.0004 formatted as money.
        if (Double.isNaN(totalProfile.getMaximum()))
            profitValue = NA_VALUE;
        else if (totalProfile.getMaximum() <= -.001)
            profitValue = ALWAYS_LOSS;
        else if (Double.isInfinite(totalProfile.getMaximum()))
            profitValue = INFINITE;
        else
            profitValue = formatters.formatMoney(totalProfile.getMaximum(), currency);

        String lossValue;

        // This mirrors the profit checks: positive infinity falls into CAUTION, so INFINITE is
        // only negative infinity. A finite minimum of -250 is negated and shown as 250 inside the
        // dividend-risk message.
        if (Double.isNaN(totalProfile.getMinimum()))
            lossValue = NA_VALUE;
        else if (totalProfile.getMinimum() >= .001)
            lossValue = CAUTION;
        else if (Double.isInfinite(totalProfile.getMinimum()))
            lossValue = INFINITE;
        else
            lossValue = String.format(NOT_INCLUDING_POSSIBLE_DIVIDEND_RISK, formatters.formatMoney(-totalProfile.getMinimum(), currency));

        rowModel.addRow(BREAK_EVEN_STOCK_PRICES, pointsValue, 0);
        rowModel.addRow(MAX_PROFIT, profitValue, 0);
        rowModel.addRow(MAX_LOSS, lossValue, 0);
    }

    /**
     * Precedence is on-demand, then fees, then non-tda, then the tda commission state. The first
     * parameter receives tdaCommissionAvailable.
     */
    private static String getCostOfTradeTitle(boolean showTDACommissionAndFee, boolean onDemand,
            boolean showFee, boolean tda) {
        if (onDemand)
            return TOTAL_COST_OF_TRADE_ON_DEMAND;
        else if (showFee)
            return TOTAL_COST_OF_TRADE_FEES;
        else if (!tda)
            return TOTAL_COST_OF_TRADE;
        else if (showTDACommissionAndFee)
            return TOTAL_COST_OF_TRADE_TDA_LOADED;
        else
            return TOTAL_COST_OF_TRADE_TDA_LOADING;
    }

    /**
     * Returns one string, or three when showFee is set, whose concatenation is the display text.
     * Example with fees: cost 100, commission 5, fee 0.5 gives "100 + 5", " + 0.5", " = 105.5",
     * with amounts money-formatted. A NaN anywhere in the sum leaves the single NA_VALUE piece.
     */
    private String[] getCostValue(BillingPlan plan, double cost, double comm, double fee, Currency currency, boolean showFee) {
		// tda without fees and without commission data shows only the cost, formatted with the
		// credit marker for negatives. On demand shows the raw signed cost with no credit marker;
		// neither path gets the plan suffix.
		if (tda && !showFee && !tdaCommissionAvailable) {
            return new String[] {formatCostOrFee(cost, currency)};
        } else if (onDemand) {
            return new String[] {formatters.formatMoney(cost, currency)};
        }

        String[] costValue = {
            NA_VALUE // in case of NaN in input data
        };

        double sumCost = cost + comm + fee;
        if (!Double.isNaN(sumCost)) {
            // The separator sign follows only the sign of cost, and it is reused for commission
            // and fee. A credit cost of -100 with commission 5 reads as "100 credit - 5" in the
            // CREDIT pattern's wording.
            String sign = cost >= 0 ? " + " : " - ";
            costValue = new String[showFee ? 3 : 1];
            costValue[0] = formatCostOrFee(cost, currency) + sign + formatCostOrFee(comm, currency);

            if (showFee) {
                costValue[1] = sign + formatCostOrFee(fee, currency);
                // Starts the third piece empty so the total below lands in its own piece and not
                // in the fee piece.
                costValue[2] = "";
            }

            costValue[costValue.length - 1] += " = " + formatCostOrFee(sumCost, currency);
        }

        // The plan suffix goes on the last piece, including the NA_VALUE case.
        if (planSelectionAvailable)
            costValue[costValue.length - 1] += plan == BillingPlan.FLAT_FEE ?
                    COST_OF_TRADE_FIXED : COST_OF_TRADE_BEST;

        return costValue;
    }

    /**
     * Negative amounts are formatted by absolute value inside the CREDIT pattern; zero and
     * positive amounts are plain.
     */
    private String formatCostOrFee(double cost, Currency currency) {
        return String.format(cost >= 0 ? "%s" : CREDIT, formatters.formatMoney(Math.abs(cost), currency));
    }
}
