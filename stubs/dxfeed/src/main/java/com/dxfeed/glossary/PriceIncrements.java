// Stand-in for com.dxfeed.glossary.PriceIncrements of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.glossary;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The price steps of an instrument.
 */
public final class PriceIncrements implements Serializable {
    private static final long serialVersionUID = 1L;

    /** No price steps. */
    public static final PriceIncrements EMPTY = new PriceIncrements(new double[0]);

    private final double[] increments;

    private PriceIncrements(double[] increments) {
        this.increments = increments;
    }

    /**
     * A copy of the price steps.
     */
    public double[] getPriceIncrements() {
        return increments.clone();
    }

    /**
     * The price steps of one increment at any price.
     */
    public static PriceIncrements valueOf(double increment) {
        return new PriceIncrements(new double[] {increment});
    }

    /**
     * The price steps of ranges given as {increment, limit, increment, limit, ..., increment}: each
     * increment holds up to the limit after it, the last one beyond; e.g. {0.0001, 1, 0.01}.
     */
    public static PriceIncrements valueOf(double... increments) {
        return new PriceIncrements(increments.clone());
    }

    /**
     * The price steps that {@link #getText()} writes; null or empty text gives {@link #EMPTY}.
     *
     * @throws NumberFormatException when the text holds something else
     */
    public static PriceIncrements valueOf(String text) {
        if (text == null || text.trim().isEmpty())
            return EMPTY;
        List<Double> values = new ArrayList<>();
        for (String range : text.split(";"))
            for (String number : range.trim().split("\\s+"))
                values.add(Double.parseDouble(number));
        double[] increments = new double[values.size()];
        for (int i = 0; i < increments.length; i++)
            increments[i] = values.get(i);
        return new PriceIncrements(increments);
    }

    /**
     * The increment of the lowest prices, 0 when there are no price steps.
     */
    public double getPriceIncrement() {
        return increments.length == 0 ? 0 : increments[0];
    }

    /**
     * The price rounded half up to a whole number of the increment that holds at that price (the
     * increment of the first range whose limit the price's size does not pass, else the last one).
     * NaN, infinities and prices without price steps stay as they are.
     */
    public double roundPrice(double price) {
        if (increments.length == 0 || Double.isNaN(price) || Double.isInfinite(price))
            return price;
        int i = 0;
        while (i + 2 < increments.length && Math.abs(price) > increments[i + 1])
            i += 2;
        double increment = increments[i];
        if (increment <= 0)
            return price;
        BigDecimal step = BigDecimal.valueOf(increment);
        return BigDecimal.valueOf(price).divide(step, 0, RoundingMode.HALF_UP).multiply(step).doubleValue();
    }

    /**
     * The increment that holds at the price, as in {@link #roundPrice(double)}; the first one for
     * NaN, 0 when there are no price steps.
     */
    public double getPriceIncrement(double price) {
        if (increments.length == 0)
            return 0;
        if (Double.isNaN(price))
            return increments[0];
        int i = 0;
        while (i + 2 < increments.length && Math.abs(price) > increments[i + 1])
            i += 2;
        return increments[i];
    }

    /**
     * The increment that holds on the given side of the price, as {@link #incrementPrice(double, int)}
     * steps by: above it for a positive direction (at a range limit, the range above), below it
     * for a negative one; a direction of 0 gives {@link #getPriceIncrement(double)}.
     */
    public double getPriceIncrement(double price, int direction) {
        if (direction == 0 || increments.length == 0 || Double.isNaN(price))
            return getPriceIncrement(price);
        double side = direction > 0 ? price : -price;
        int i = 0;
        while (i + 2 < increments.length &&
            (side >= 0 ? Math.abs(price) >= increments[i + 1] : Math.abs(price) > increments[i + 1]))
            i += 2;
        return increments[i];
    }

    /**
     * The number of fraction digits of the increment of the lowest prices; 0 when there are no
     * price steps.
     */
    public int getPricePrecision() {
        if (increments.length == 0)
            return 0;
        return Math.max(0, BigDecimal.valueOf(increments[0]).stripTrailingZeros().scale());
    }

    /**
     * The price moved one increment up for a positive direction or down for a negative one, by the
     * increment that holds on that side of the price (at a range limit, the range above when going
     * up), and rounded half up to a valid price. A direction of 0, NaN, infinities and prices
     * without price steps stay as they are.
     */
    public double incrementPrice(double price, int direction) {
        if (direction == 0 || increments.length == 0 || Double.isNaN(price) || Double.isInfinite(price))
            return price;
        double side = direction > 0 ? price : -price;
        int i = 0;
        // The range that holds just above the price going up (or just below it going down).
        while (i + 2 < increments.length &&
            (side >= 0 ? Math.abs(price) >= increments[i + 1] : Math.abs(price) > increments[i + 1]))
            i += 2;
        double increment = increments[i];
        if (increment <= 0)
            return price;
        BigDecimal step = BigDecimal.valueOf(increment);
        BigDecimal moved = BigDecimal.valueOf(price).add(direction > 0 ? step : step.negate());
        return roundPrice(moved.doubleValue());
    }

    /**
     * The price rounded to a whole number of the increment that holds at that price: up for a
     * positive direction, down for a negative one, half up for 0.
     */
    public double roundPrice(double price, int direction) {
        return roundPrice(price, direction > 0 ? RoundingMode.CEILING : direction < 0 ? RoundingMode.FLOOR : RoundingMode.HALF_UP);
    }

    /**
     * The price rounded with the given mode to a whole number of the increment that holds at that
     * price. NaN, infinities and prices without price steps stay as they are.
     */
    public double roundPrice(double price, RoundingMode mode) {
        if (Double.isNaN(price) || Double.isInfinite(price))
            return price;
        double increment = getPriceIncrement(price);
        if (increment <= 0)
            return price;
        BigDecimal step = BigDecimal.valueOf(increment);
        return BigDecimal.valueOf(price).divide(step, 0, mode).multiply(step).doubleValue();
    }

    /**
     * The price steps as text: each increment followed by the price up to which it holds, the
     * ranges separated by "; " ("0.0001 1; 0.01"); "" when there are none.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < increments.length; i++) {
            if (i > 0)
                sb.append(i % 2 == 0 ? "; " : " ");
            sb.append(BigDecimal.valueOf(increments[i]).stripTrailingZeros().toPlainString());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PriceIncrements && Arrays.equals(increments, ((PriceIncrements) o).increments);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(increments);
    }
}
