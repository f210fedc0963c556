/*
 * Defines one rule of a rule-based billing. It pairs a condition expression, evaluated against
 * variables describing the instrument, order and account, with a map of numeric parameters that
 * drive calculateCommissions. The expression is compiled lazily into a Rule and cached in a
 * transient field. Billing.getLegCommissions calls matches for each leg and then
 * calculateCommissions on the first rule that matches. Billing.findMatchingRule instead passes a
 * context that has no account or order.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.rules.Rule;
import com.fenvetro.tos.rules.TosRulesEngine;
import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.VariablesContextImpl;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import static com.fenvetro.tos.data.BillingRuleParameter.*;

public class BillingRule implements Serializable {
    private static final long serialVersionUID = -4960842090769506304L;

    /**
     * These are the variable names a rule expression can refer to. getVariablesContext fills every
     * one of them.
     */
    public static final String CTX_INSTRUMENT_TYPE = "INSTRUMENT_TYPE";
    public static final String CTX_OPTION_TYPE = "OPTION_TYPE";
    public static final String CTX_INSTRUMENT_IS_OTC = "INSTRUMENT_IS_OTC";
    public static final String CTX_ORDER_TTL = "ORDER_TTL";
    public static final String CTX_ORDER_TYPE = "ORDER_TYPE";
    public static final String CTX_PRICE = "PRICE";
    public static final String CTX_QUANTITY = "QUANTITY";
    public static final String CTX_GROSS = "GROSS";
    public static final String CTX_TRADES_PER_MONTH = "TRADES_PER_MONTH";
    public static final String CTX_BROKER_ENTERED = "BROKER_ENTERED";

    /**
     * Used both as the OPTION_TYPE value for mini options and as a variable named MINI whose value
     * is itself, so an expression can compare OPTION_TYPE with MINI directly.
     */
    private static final String OPTION_TYPE_MINI = "MINI";

    private final String ruleExpression;
    /**
     * A missing key means the parameter is unused. getParameter returns null for it, and
     * calculateCommissions checks for null before unboxing.
     */
    private final Map<BillingRuleParameter, Double> ruleParameters;
    private final Map<String, NgOmsGroup> ngOmsGroups;
    private final boolean isBaseChargedPerLeg;

    /**
     * Not serialized, so it is rebuilt by getRule on first use after deserialization. Being
     * volatile makes a compiled rule visible to other threads.
     */
    private transient volatile Rule rule;

    static {
        SerializerFactory.registerClass(BillingRule.class);
    }

    public BillingRule(String condition, Map<BillingRuleParameter, Double> params) {
        this.ruleExpression = condition;
        this.ruleParameters = params;
        // This constructor leaves no NgOms groups and no per-leg base charge.
        this.ngOmsGroups = Collections.emptyMap();
        isBaseChargedPerLeg = false;
    }

    public BillingRule(String condition, Map<BillingRuleParameter, Double> params,
        Map<String, NgOmsGroup> groups, boolean isBaseChargedPerLeg) {

        this.ruleExpression = condition;
        this.ruleParameters = params;
        this.ngOmsGroups = groups;
        this.isBaseChargedPerLeg = isBaseChargedPerLeg;
    }

    public String getRuleExpression() {
        return ruleExpression;
    }

    public Double getParameter(BillingRuleParameter parameter) {
        return ruleParameters.get(parameter);
    }

    public Map<BillingRuleParameter, Double> getRuleParameters() {
        return ruleParameters;
    }

    public NgOmsGroup getNgOmsGroup(String identificator) {
        return ngOmsGroups.get(identificator);
    }

    public boolean hasNgOmsInstrumentGroups() {
        return !ngOmsGroups.isEmpty();
    }

    public Map<String, NgOmsGroup> getNgOmsGroups() {
        return ngOmsGroups;
    }

    public boolean isBaseChargedPerLeg() {
        return isBaseChargedPerLeg;
    }

    /**
     * Returns false for a null account, a null order or an order without legs. The context mixes
     * the instrument of the given leg with the order-level type and quantity.
     */
    public boolean matches(AccountIdentity account, OrderData order, int legIndex) {
        if (account == null || order == null || order.getLegsCount() == 0)
            return false;
        Instrument instrument = order.getLeg(legIndex).getInstrument();
        VariablesContext ctx = getVariablesContext(instrument, order.getType(), order.getQuantity(), account, order);
        return getRule().evaluate(ctx);
    }

    /**
     * Quantity and gross are stored as absolute values; for example, price 2.5 with quantity -10
     * gives QUANTITY 10 and GROSS 25. The loops then bind every InstrumentType, OrderTTL and
     * OrderType constant under its own name, so expressions can use the bare enum names.
     */
    public static VariablesContext getVariablesContext(Instrument instrument, OrderType orderType, double qty,
        AccountIdentity account, OrderData order) {
        VariablesContext ctx = new VariablesContextImpl();
        ctx.setVariable(CTX_INSTRUMENT_TYPE, instrument.getType());
        ctx.setVariable(CTX_OPTION_TYPE, getOptionType(instrument));
        ctx.setVariable(CTX_INSTRUMENT_IS_OTC, isInstrumentOTC(instrument));
        ctx.setVariable(CTX_ORDER_TYPE, orderType);
        ctx.setVariable(CTX_QUANTITY, Math.abs(qty));
        ctx.setVariable(CTX_PRICE, instrument.getPrice());
        ctx.setVariable(CTX_GROSS, Math.abs(instrument.getPrice() * qty));
        ctx.setVariable(CTX_TRADES_PER_MONTH, account != null ? account.getTradesPerMonthCount() : -1);
        ctx.setVariable(CTX_ORDER_TTL, order != null ? order.getTTL() : null);
        ctx.setVariable(CTX_BROKER_ENTERED, order != null ? order.isBrokerEntered() : null);

        // Special constants
        ctx.setVariable(OPTION_TYPE_MINI, OPTION_TYPE_MINI);

        for (InstrumentType value: InstrumentType.values()) {
            ctx.setVariable(value.name(), value);
        }
        for (OrderTTL value: OrderTTL.values()) {
            ctx.setVariable(value.name(), value);
        }
        for (OrderType value: OrderType.values()) {
            ctx.setVariable(value.name(), value);
        }
        return ctx;
    }

    private static String getOptionType(Instrument instrument) {
        if (instrument.isMiniOption()) {
            return OPTION_TYPE_MINI;
        } else {
            return null;
        }
    }

    public boolean matches(VariablesContext ctx) {
        if (ctx == null)
            return false;
        return getRule().evaluate(ctx);
    }

    /**
     * True for any instrument type that is not equity, and also for an equity instrument flagged
     * as an OTC stock.
     */
    private static boolean isInstrumentOTC(Instrument instrument) {
        return !instrument.getType().isEquity() || instrument.isOTCStock();
    }

    /**
     * Two threads arriving together may both compile the expression; the field keeps whichever
     * write lands last.
     */
    private Rule getRule() {
        Rule rule = this.rule;
        if (rule != null)
            return rule;
        rule = TosRulesEngine.createRule(ruleExpression);
        this.rule = rule;
        return rule;
    }

    public double calculateCommissions(OrderData order, double filled, int legIndex) {

        // In an exercise spread, only leg 0 is charged.
        if (order.getSpread().isExercise() && legIndex > 0) {
            return 0;
        }

        // Legs after the first one (and option legs of an equity-with-option spread) are charged per quantity only
        boolean onlyChargedPerQuantity = legIndex > 0;
        // In an equity-with-option spread, the stock leg pays 0 if a trade offer is assigned, or
        // otherwise just BASE_CHARGE, returned without caps, floors or the adjustment. With no
        // base charge it falls through to the normal path. Option legs are charged per quantity
        // only, even at index 0.
        if (order.getSpread().isEquityWithOption()) {
            if (order.getLeg(legIndex).getInstrument().isStockLike()) {
                if (order.isTradeOfferAssigned()) {
                    return 0;
                } else if (getParameter(BillingRuleParameter.BASE_CHARGE) != null) {
                    return getParameter(BillingRuleParameter.BASE_CHARGE);
                }
            } else {
                onlyChargedPerQuantity = true;
            }
        }

        double price = order.getLeg(legIndex).getInstrument().getPrice();
        // Scales the leg quantity by the filled fraction of the order. For example, an order
        // quantity of 10 with 4 filled and a leg quantity of 20 gives 8.
        double qty = Math.abs((filled / order.getQuantity()) * order.getLeg(legIndex).getQuantity());
        double commission = 0;

        if (getParameter(BASE_CHARGE) != null && !onlyChargedPerQuantity && !order.isTradeOfferAssigned()) {
            commission = getParameter(BASE_CHARGE);
        }

        if (getParameter(PER_QUANTITY_CHARGE) != null) {
            double quantityToCharge = qty;

            // The threshold is subtracted only on fully charged legs. For example, quantity 150,
            // threshold 100 and charge 0.01 add 0.5. A remainder that is not positive adds
            // nothing.
            if (!onlyChargedPerQuantity && getParameter(PER_QUANTITY_THRESHOLD) != null) {
                quantityToCharge = qty - (getParameter(PER_QUANTITY_THRESHOLD));
            }

            if (TosMath.isPositive(quantityToCharge)) {
                commission += quantityToCharge * (getParameter(PER_QUANTITY_CHARGE));
            }
        }

        if (getParameter(PER_GROSS_AMOUNT_CHARGE) != null && getParameter(PER_GROSS_AMOUNT) != null &&
            getParameter(PER_GROSS_AMOUNT) > 0 && !onlyChargedPerQuantity) {
            // Charges once per started step of gross. For example, price 20, quantity 130 and a
            // step of 1000 give 2600/1000 = 2.6, rounded up to 3 charges.
            double chargeMultiple = Math.ceil(price * qty / getParameter(PER_GROSS_AMOUNT));
            commission += chargeMultiple * getParameter(PER_GROSS_AMOUNT_CHARGE);
        }

        if (getParameter(PERCENT_OF_GROSS_CHARGE) != null && !onlyChargedPerQuantity) {
            commission += price * qty * (getParameter(PERCENT_OF_GROSS_CHARGE) / 100);
        }

        if (getParameter(ROUND_LOT_SIZE) != null && getParameter(PER_ROUND_LOT_CHARGE) != null &&
            getParameter(ODD_LOT_CHARGE) != null && getParameter(ROUND_LOT_SIZE) > 0 && !onlyChargedPerQuantity) {
            // Full lots are truncated. For example, quantity 250 with lot size 100 gives 2 lot
            // charges, plus the odd-lot charge for the 50 left over. Quantity 200 adds no odd-lot
            // charge.
            long fullLots = (long) (qty / getParameter(ROUND_LOT_SIZE));
            commission += fullLots * (getParameter(PER_ROUND_LOT_CHARGE));
            if (!TosMath.equals(qty - fullLots * getParameter(ROUND_LOT_SIZE), 0))
                commission += getParameter(ODD_LOT_CHARGE);
        }

        // The flat add-on applies to both limit and stop orders.
        if (getParameter(LIMIT_ORDER_CHARGE) != null && (order.isLimit() || order.isStop()) &&
            !onlyChargedPerQuantity) {
            commission += getParameter(LIMIT_ORDER_CHARGE);
        }

        // Caps and floors apply to every leg, including legs charged per quantity only. Because
        // the floor starts at 0, a negative commission is raised to 0.
        double minCommission = 0, maxCommission = Double.MAX_VALUE;

        if (getParameter(BillingRuleParameter.PERCENT_OF_GROSS_MAX) != null) {
            double maximumFromGross = price * qty * (getParameter(BillingRuleParameter.PERCENT_OF_GROSS_MAX) / 100);
            maxCommission = Math.min(maxCommission, maximumFromGross);
        }

        if (getParameter(BillingRuleParameter.PER_QUANTITY_MAX) != null) {
            double maximumFromQuantity = getParameter(BillingRuleParameter.PER_QUANTITY_MAX) * qty;
            maxCommission = Math.min(maxCommission, maximumFromQuantity);
        }

        if (getParameter(BillingRuleParameter.MAXIMUM_COMMISSION) != null) {
            maxCommission = Math.min(maxCommission, getParameter(BillingRuleParameter.MAXIMUM_COMMISSION));
        }

        if (getParameter(BillingRuleParameter.PERCENT_OF_GROSS_MIN) != null) {
            double minimumFromGross = price * qty * (getParameter(BillingRuleParameter.PERCENT_OF_GROSS_MIN) / 100);
            minCommission = Math.max(minCommission, minimumFromGross);
        }

        if (getParameter(BillingRuleParameter.PER_QUANTITY_MIN) != null) {
            double minimumFromQuantity = getParameter(BillingRuleParameter.PER_QUANTITY_MIN) * qty;
            minCommission = Math.max(minCommission, minimumFromQuantity);
        }

        if (getParameter(BillingRuleParameter.MINIMUM_COMMISSION) != null) {
            minCommission = Math.max(minCommission, getParameter(MINIMUM_COMMISSION));
        }

        // The cap is applied first and then the floor, so the floor wins when the two conflict.
        // For example, a commission of 12 with a max of 10 and a min of 11 gives 11.
        commission = Math.min(commission, maxCommission);
        commission = Math.max(commission, minCommission);

        // The adjustment is applied after clamping, so it can push the total past the cap. For
        // example, 10 with +5% gives 10.5.
        if (getParameter(PERCENT_ADJUSTMENT) != null && !onlyChargedPerQuantity) {
            commission += commission * (getParameter(PERCENT_ADJUSTMENT) / 100);
        }

        return commission;
    }

    @Override
    public String toString() {
        return "BillingRule{" +
            "ruleExpression='" + ruleExpression + '\'' +
            ", ruleParameters=" + ruleParameters + '\'' +
            ", ngOmsGroups=" + ngOmsGroups +
            '}';
    }

}
