/*
 * Computes two figures for option spread orders: a probability that the spread ends in profit, and
 * a potential profit ratio measured against the order price. Each public entry point first
 * validates its input through isValidOrderData or isValidDescriptor. It then branches on the
 * spread type to a helper that reads legs at fixed indexes. Probabilities come from
 * StockModel.getProbability evaluated at breakeven prices. Calendar-style profit ratios price the
 * short leg with OptionsModel.DEFAULT. Some helpers briefly change days to expiration on the
 * caller's StockParameters or PricingParameters and restore it before returning, so callers
 * sharing those objects across threads could observe the shifted value.
 */
package com.fenvetro.tos.math.spreads;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockModel;
import com.fenvetro.tos.math.StockParameters;

import java.util.HashSet;
import java.util.Set;

/**
 * Only static methods are used; the private constructor below prevents instances.
 */
class SpreadProfitCalculator extends Logging {

    private static final Logging log = getLogging(SpreadProfitCalculator.class);
    /**
     * Filled once in the static block and read only by isValidOrderData, so any spread type not
     * added there is rejected before the dispatch code runs.
     */
    private static final Set<Spread> SUPPORTED_SPREADS;


    static {
        // Debug output is switched off here, so every debugEnabled block in this class is skipped
        // unless logging is re-enabled elsewhere.
        log.configureDebugEnabled(false);
        SUPPORTED_SPREADS = new HashSet<>();
        SUPPORTED_SPREADS.add(Spread.VERTICAL);
        SUPPORTED_SPREADS.add(Spread.BUTTERFLY);
        SUPPORTED_SPREADS.add(Spread.IRON_CONDOR);
        SUPPORTED_SPREADS.add(Spread.CALENDAR);
        SUPPORTED_SPREADS.add(Spread.DIAGONAL);
        SUPPORTED_SPREADS.add(Spread.DOUBLE_DIAGONAL);
    }

    private SpreadProfitCalculator() {
    }

    /**
     * Throws IllegalArgumentException for an invalid order or null stock parameters. Each
     * supported type has a branch, so the NaN start value survives only for a type that passes
     * validation without a branch. The helpers compute the chance for the buyer's side.
     */
    public static double calculateProbabilityOfProfit(OrderData orderData, StockParameters stock_parameters) {
        String msg = isValidOrderData(orderData);
        if (msg != null) {
            log.warn("Invalid order " + (orderData == null ? null : orderData.toVerboseLogString()));
            throw new IllegalArgumentException(msg);
        }
        if (stock_parameters == null) {
            throw new IllegalArgumentException("StockParameters param can't be null!");
        }

        Spread type = orderData.getSpread();
        double result = Double.NaN;
        if (type == Spread.VERTICAL) {
            result = calculateVerticalProbability(orderData, stock_parameters);
        } else if (type == Spread.BUTTERFLY) {
            result = calculateButterflyProbability(orderData, stock_parameters);
        } else if (type == Spread.IRON_CONDOR) {
            result = calculateIronCondorProbability(orderData, stock_parameters);
        } else if (type == Spread.CALENDAR || type == Spread.DIAGONAL) {
            result = calculateCalendarAndDiagonalProbability(orderData, stock_parameters);
        } else if (type == Spread.DOUBLE_DIAGONAL) {
            result = calculateDoubleDiagonalProbability(orderData, stock_parameters);
        }
        // A negative quantity is treated as the opposite side of the same spread, so its
        // probability is the complement: a buyer's 0.3 becomes 0.7.
        if (orderData.getQuantity() < 0) {
            result = 1 - result;
        }
        return result;
    }

    /**
     * Returns the magnitude of a reward-to-cost ratio. With a zero price it returns positive
     * infinity for a positive quantity and 0 otherwise, which avoids dividing by zero.
     */
    public static double calculatePotentialProfitPercentage(SpreadDescriptor descriptor) {
        String msg = isValidDescriptor(descriptor);
        if (msg != null) {
            throw new IllegalArgumentException(msg);
        }
        OrderData order = descriptor.getOrderData();
        double price = order.getPrice();
        if (price == 0) {
            return order.getQuantity() > 0 ? Double.POSITIVE_INFINITY : 0;
        }

        Spread type = order.getSpread();
        double result = Double.NaN;
        if (type == Spread.VERTICAL || type == Spread.BUTTERFLY || type == Spread.IRON_CONDOR) {
            if (log.debugEnabled()) {
                log.debug("Potential profit perc. Order data " + order);
                log.debug("Order legs " + order.getLegs());
            }
            // The distance between the first two legs' strikes is used as the spread width for
            // verticals, butterflies and iron condors alike. For example, strikes 100 and 105 with
            // price 1.5 give (5 - 1.5) / 1.5 ≈ 2.33 for a positive quantity, and 1.5 / 3.5 ≈ 0.43
            // for a negative one.
            double first_leg_strike = order.getLeg(0).getInstrument().getStrike();
            double second_leg_strike = order.getLeg(1).getInstrument().getStrike();
            if (order.getQuantity() > 0) {
                result = (Math.abs(second_leg_strike - first_leg_strike) - price) / price;
            } else {
                result = price / (Math.abs(second_leg_strike - first_leg_strike) - price);
            }
            if (log.debugEnabled()) {
                log.debug("first strike/second strike/price/result = " + first_leg_strike + "/" + second_leg_strike + "/" + price + "/" + result);
            }
        } else if (type == Spread.CALENDAR || type == Spread.DIAGONAL) {
            result = calculateCalendarAndDiagonalProfitPerc(descriptor);
        } else if (type == Spread.DOUBLE_DIAGONAL) {
            result = getDoubleDiagonalProfitPerc(descriptor);
        }

        // Only the size of the ratio is reported, so -0.2 is returned as 0.2.
        return result >= 0 ? result : -result;
    }

    /**
     * Returns null when the descriptor is usable, otherwise the first error message found. Only
     * calendar, diagonal and double diagonal spreads need per-leg pricing parameters, so only for
     * those is every component index checked by OptionsModel.DEFAULT.
     */
    public static String isValidDescriptor(SpreadDescriptor descriptor) {
        if (descriptor == null) {
            return "Descriptor can not be null";
        }
        //check order data
        OrderData order = descriptor.getOrderData();
        String msg = isValidOrderData(order);
        if (msg != null) {
            return msg;
        }

        //check descriptor
        Spread type = order.getSpread();
        if (type == Spread.CALENDAR || type == Spread.DIAGONAL || type == Spread.DOUBLE_DIAGONAL) {
            for (int i = 0; i < order.getComponentCount(); i++) {
                PricingParameters fpp = descriptor.getPricing(i);
                msg = OptionsModel.DEFAULT.isValidForPricing(fpp);
                if (msg != null) {
                    return msg;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a valid order, or a message naming the first failed check. A zero quantity
     * is rejected because the callers branch on its sign.
     */
    public static String isValidOrderData(OrderData order) {
        if (order == null) {
            return "Nested order data can not be null";
        }

        //check spread type
        Spread type = order.getSpread();
        if (!SUPPORTED_SPREADS.contains(type)) {
            return "This type of spread is not supported. Type = " + type.toString();
        }

        //check quantity
        if (order.getQuantity() == 0) {
            return "Zero quantity orders are not supported";
        }
        return null;
    }

    /**
     * Legs are read as long call, long put, short call and short put, in order 0 to 3. Only the
     * short legs' pricing parameters are used. The two roll values are summed and take the place
     * of the spread width in the same ratio formula used for verticals.
     */
    private static double getDoubleDiagonalProfitPerc(SpreadDescriptor descriptor) {
        OrderData order = descriptor.getOrderData();
        if (log.debugEnabled()) {
            log.debug("dbl-diag prof perc. legs = " + order.getLegs());
        }
        Instrument long_call = order.getLeg(0).getInstrument();
        Instrument long_put = order.getLeg(1).getInstrument();
        Instrument short_call = order.getLeg(2).getInstrument();
        Instrument short_put = order.getLeg(3).getInstrument();
        PricingParameters short_call_fpp = descriptor.getPricing(2);
        PricingParameters short_put_fpp = descriptor.getPricing(3);

        double price = order.getPrice();
        double call_roll_val = calculateRollValue(short_call, long_call, short_call_fpp);
        double put_roll_val = calculateRollValue(short_put, long_put, short_put_fpp);

        double result;
        if (order.getQuantity() > 0) {
            result = (call_roll_val + put_roll_val - price) / price;
        } else {
            result = price / (call_roll_val + put_roll_val - price);
        }
        if (log.debugEnabled()) {
            log.debug("price/putRollsValue/callRollsValue/profitPerc = " +
                price + "/" + put_roll_val + "/" + call_roll_val + "/" + result);
        }

        return result;
    }

    /**
     * Leg 0 is read as the back month and leg 1 as the front month. For example, a roll value of 3
     * and a price of 2 give (3 - 2) / 2 = 0.5 for a positive quantity, and 2 / (3 - 2) = 2 for a
     * negative one.
     */
    private static double calculateCalendarAndDiagonalProfitPerc(SpreadDescriptor descriptor) {
        OrderData order = descriptor.getOrderData();
        if (log.debugEnabled()) {
            log.debug("calend-diag prof perc. legs = " + order.getLegs());
        }
        Instrument back_month = order.getLeg(0).getInstrument();
        Instrument front_month = order.getLeg(1).getInstrument();
        PricingParameters front_month_fpp = descriptor.getPricing(1);

        double roll_val = calculateRollValue(front_month, back_month, front_month_fpp);

        double price = order.getPrice();
        double result;
        if (order.getQuantity() > 0) {
            result = (roll_val - price) / price;
        } else {
            result = price / (roll_val - price);
        }
        if (log.debugEnabled()) {
            log.debug("price/rollsValue/profitPerc = " +
                price + "/" + roll_val + "/" + result);
        }

        return result;
    }

    /**
     * Prices the short option as if it expired on the long option's date by adding the gap between
     * expiration day ids. For example, 10 days with back id 50 and front id 20 is priced at 40
     * days.
     */
    private static double calculateRollValue(Instrument front_month, Instrument back_month,
                                             PricingParameters front_month_fpp) {
        double exp = front_month_fpp.getDaysToExpiration();
        front_month_fpp.setDaysToExpiration(exp + back_month.getExpirationDayId() - front_month.getExpirationDayId());
        double value = OptionsModel.DEFAULT.priceOption(front_month_fpp, null);
        // Restores the caller's days to expiration so that later pricing with the same parameters
        // is unaffected.
        front_month_fpp.setDaysToExpiration(exp);

        if (log.debugEnabled()) {
            log.debug("rollValue = " + value);
        }
        return value;
    }

    /**
     * Each side uses the full order price when finding its breakeven, and the two side
     * probabilities are then added.
     */
    private static double calculateDoubleDiagonalProbability(OrderData order, StockParameters stock_params) {
        double price = order.getPrice();
        Instrument long_call = order.getLeg(0).getInstrument();
        Instrument long_put = order.getLeg(1).getInstrument();
        Instrument short_call = order.getLeg(2).getInstrument();
        Instrument short_put = order.getLeg(3).getInstrument();

        double put_profit_prob = calculateBaseDiagonalProfitProbability(
            short_put, long_put, stock_params, price);
        double call_profit_prob = calculateBaseDiagonalProfitProbability(
            short_call, long_call, stock_params, price);
        if (log.debugEnabled()) {
            log.debug("Dbl Diag: orderData/price/stockParams = " +
                order + "/" + price + "/" + stock_params);
            log.debug("Dbl Diag: putPartProfitProb/CallPartProfitProb = " +
                put_profit_prob + "/" + call_profit_prob);
        }
        return put_profit_prob + call_profit_prob;
    }

    private static double calculateCalendarAndDiagonalProbability(OrderData order, StockParameters stock_params) {
        double price = order.getPrice();
        Instrument front_month = order.getLeg(1).getInstrument();
        Instrument back_month = order.getLeg(0).getInstrument();
        return calculateBaseDiagonalProfitProbability(front_month, back_month, stock_params, price);
    }

    /**
     * Adds the short option's intrinsic value at the current root price to the order price, then
     * moves the long strike outward by that amount. For example, a call with root 100, short
     * strike 105, long strike 110 and price 2 has intrinsic value 0 and a breakeven of 112, giving
     * 1 - P(112).
     */
    private static double calculateBaseDiagonalProfitProbability(Instrument front_month, Instrument back_month,
                                                                 StockParameters stock_params, double price) {
        OptionType type = front_month.getOptionType();
        double short_leg_strike = front_month.getStrike();
        double long_leg_strike = back_month.getStrike();

        double root_price = stock_params.getRootPrice();
        double short_option_worth = Math.max(0, type == OptionType.CALL ? root_price - short_leg_strike
            : short_leg_strike - root_price);
        double price_delta = short_option_worth + price;
        double breakeven = type == OptionType.CALL ?
            long_leg_strike + price_delta : long_leg_strike - price_delta;

        double original_days = stock_params.getDaysToExpiration();
        // The horizon is set to the gap between the two expirations, measured in expiration day
        // ids, and put back right after the lookup.
        stock_params.setDaysToExpiration(back_month.getExpirationDayId() - front_month.getExpirationDayId());
        double breakeven_prob = StockModel.getProbability(stock_params, breakeven);
        stock_params.setDaysToExpiration(original_days);
        return type == OptionType.CALL ? 1 - breakeven_prob : breakeven_prob;
    }

    /**
     * Leg 0 and leg 1 strikes give the width that is checked against the price; no profit is
     * possible when the price reaches it. The breakevens are the leg 2 strike minus the price and
     * the leg 0 strike plus the price. For example, 90 and 110 with price 2 give the chance of
     * ending below 88 or above 112.
     */
    private static double calculateIronCondorProbability(OrderData order, StockParameters stock_params) {
        double price = order.getPrice();
        double long_call = order.getLeg(0).getInstrument().getStrike();
        double short_call = order.getLeg(1).getInstrument().getStrike();

        double spread_width = short_call - long_call;
        if (price >= spread_width) {
            return 0;
        }

        double long_put_strike = order.getLeg(2).getInstrument().getStrike();
        double left_breakeven = long_put_strike - price;
        double right_breakeven = long_call + price;
        return StockModel.getProbability(stock_params, left_breakeven)
            + 1 - StockModel.getProbability(stock_params, right_breakeven);
    }

    /**
     * The option type of leg 0 decides whether leg 0 or leg 2 holds the lowest strike. Both
     * breakevens move inward from the outer strikes by the price. For example, outer strikes 95
     * and 105 with price 1 give P(104) - P(96). The result is 0 when the breakevens meet or cross.
     */
    private static double calculateButterflyProbability(OrderData order, StockParameters stock_params) {
        double price = order.getPrice();
        OptionType type = order.getLeg(0).getInstrument().getOptionType();
        int min_strike_leg_index = type == OptionType.CALL ? 0 : 2;
        int max_strike_leg_index = type == OptionType.CALL ? 2 : 0;

        double min_strike = order.getLeg(min_strike_leg_index).getInstrument().getStrike();
        double max_strike = order.getLeg(max_strike_leg_index).getInstrument().getStrike();
        double left_breakeven = min_strike + price;
        double right_breakeven = max_strike - price;
        return left_breakeven < right_breakeven ?
            StockModel.getProbability(stock_params, right_breakeven) - StockModel.getProbability(stock_params, left_breakeven)
            : 0;
    }

    /**
     * A price at or above the strike width leaves no profit, so 0 is returned. Otherwise the
     * breakeven is taken from the first leg's strike. For example, a call with strikes 100/105 and
     * price 1.5 gives 1 - P(101.5). An option type other than call or put yields NaN.
     */
    private static double calculateVerticalProbability(OrderData order, StockParameters stock_params) {
        double price = order.getPrice();
        Instrument first_leg = order.getLeg(0).getInstrument();
        Instrument second_leg = order.getLeg(1).getInstrument();

        if (price >= Math.abs(first_leg.getStrike() - second_leg.getStrike())) {
            return 0;
        }

        OptionType optionType = first_leg.getOptionType();
        double result = Double.NaN;
        if (optionType == OptionType.CALL) {
            double breakeven = first_leg.getStrike() + price;
            double zeroToBreakevenProb = StockModel.getProbability(stock_params, breakeven);
            result = 1 - zeroToBreakevenProb;
        } else if (optionType == OptionType.PUT) {
            double breakeven = first_leg.getStrike() - price;
            result = StockModel.getProbability(stock_params, breakeven);
        }
        return result;
    }

    /**
     * Pairs an order with pricing parameters indexed like its legs. The calendar helper reads
     * index 1, the double diagonal helper reads indexes 2 and 3, and validation reads every
     * component.
     */
    public interface SpreadDescriptor {
        OrderData getOrderData();
        PricingParameters getPricing(int legIndex);
    }
}
