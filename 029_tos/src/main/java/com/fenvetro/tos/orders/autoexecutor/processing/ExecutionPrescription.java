/*
 * Splits one execution into a sequence of pieces following a validated list of items, each pairing
 * a ratio with an action. The constructor checks the item rules once, and the predicates then
 * classify the list as a single fill, reject or working state, or a multi-item split.
 * splitExecution walks the items in order. It sizes each non-final fill from the master's first
 * leg and a per-leg step array that keeps the legs in their ratio in whole units, and lets the
 * last fill take whatever leg quantity is left. Each fill records the order quantity still open
 * and a FILLED or WORKING status.
 */
package com.fenvetro.tos.orders.autoexecutor.processing;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionLeg;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.math.TosMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Describes how an execution is split into fills, a rejection or a working state.
 */
public class ExecutionPrescription {
    /**
     * Validated at construction: every item before the last is FILL, and WORKING is allowed only
     * as the sole item.
     */
    private final Item[] items;

    public ExecutionPrescription(Item[] items) {
        validate(items);
        this.items = items;
    }

    /**
     * True only for a single REJECT item; a longer list ending in REJECT counts as partial
     * instead.
     */
    public boolean isRejected() {
        return items.length == 1 && items[0].getAction() == Action.REJECT;
    }

    public boolean isFullFill() {
        return items.length == 1 && items[0].getAction() == Action.FILL;
    }

    public boolean isWorkingForever() {
        return items.length == 1 && items[0].getAction() == Action.WORKING;
    }

    /**
     * An empty array passes validation and makes all four predicates false.
     */
    public boolean isPartial() {
        return items.length > 1;
    }

    public Item[] getPartialItems() {
        return items;
    }

    /**
     * For several items, every item but the last must be FILL and the last must not be WORKING, so
     * {FILL, REJECT} passes and {WORKING, FILL} throws.
     */
    private static void validate(Item[] items) {
        if (items == null) {
            throw new NullPointerException("items can not be null");
        }

        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                throw new NullPointerException("Item cannot be null in item arrays");
            }
            if (items[i].action == null) {
                throw new NullPointerException("Item Action cannot be null");
            }
            if (items[i].ratio <= 0.0) {
                throw new IllegalArgumentException("Ratio can be less or equal to zero");
            }
            if (i < items.length - 1 && items[i].action != Action.FILL) {
                throw new IllegalArgumentException("Only last action can be REJECT or WORKING");
            }
            if (items.length > 1 && i == items.length - 1 && items[i].action == Action.WORKING) {
                throw new IllegalArgumentException("Last action can not be WORKING if there are more than one items");
            }
        }
    }

    /**
     * Pieces come out in item order. A REJECT item yields a rejected piece built from the order
     * with quantity 0.0. A fill whose step count is zero is left out, so the result can be shorter
     * than the item list.
     */
    public ExecutionData[] splitExecution(ExecutionData master, OrderData order) {
        List<ExecutionData> executions = new ArrayList<>(items.length);

        // Leg quantity not yet given to an earlier fill; the last fill takes exactly this, so the
        // legs summed over all fills equal the master's.
        double[] remainingQuantities = new double[master.getLegsCount()];
        // Open order quantity, reduced by each fill to choose FILLED or WORKING. AMOUNT orders
        // count from the master's quantity, others from the order's working quantity.
        double quantity = order.getType() == OrderType.AMOUNT ? master.getQuantity() : order.getWorkingQuantity();
        int[] quantityStepArray = getQuantityStepArray(master);

        for (int i = 0; i < remainingQuantities.length; i++) {
            remainingQuantities[i] = master.getLeg(i).getQuantity();
        }

        for (int i = 0; i < items.length; i++) {
            Item item = items[i];
            if (item.getAction() == Action.REJECT) {
                executions.add(new ExecutionData(new ExecutionData(order, order.getIncarnation(), OrderStatus.REJECTED, 0.0)));
            } else {
                // Each fill starts as a copy of the master, so its first leg still holds the
                // master's full quantity when the step count is taken. Ratios therefore apply to
                // the original size, not to what is left.
                ExecutionData partialFill = new ExecutionData(master);
                boolean skipThisRation = false;
                if (i != items.length - 1) {
                    List<ExecutionLeg> partialFillLegs = partialFill.getLegs();
                    if (!partialFillLegs.isEmpty()) {
                        // Only the first leg's quantity and step set the count, and every leg then
                        // gets that count times its own step, keeping the legs in ratio. E.g. legs
                        // {4, 6} give steps {2, 3}, and ratio 0.5 gives count 1, so the legs
                        // become {2, 3}.
                        int stepCount = getStepCount(partialFillLegs.get(0).getQuantity(),
                            items[i].getRatio(), quantityStepArray[0]);
                        // Zero when the rounded share is zero or would cover the whole first leg;
                        // the item is then dropped and consumes nothing.
                        if (stepCount == 0) {
                            skipThisRation = true;
                        } else {
                            int counter = 0;
                            for (ExecutionLeg leg : partialFillLegs) {
                                leg.setQuantity(stepCount * quantityStepArray[counter]);
                                counter++;
                            }
                        }
                    }
                } else {
                    // The last non-REJECT item takes all remaining leg quantity, whatever its
                    // ratio.
                    for (int j = 0; j < partialFill.getLegsCount(); j++) {
                        ExecutionLeg leg = partialFill.getLeg(j);
                        leg.setQuantity(remainingQuantities[j]);
                    }
                }

                if (!skipThisRation) {
                    for (int j = 0; j < partialFill.getLegsCount(); j++) {
                        ExecutionLeg leg = partialFill.getLeg(j);
                        remainingQuantities[j] -= leg.getQuantity();
                    }

                    // The fill's own quantity comes from its legs through the spread
                    // normalization, and that value is what is taken off the open order quantity.
                    partialFill.setQuantity(SpreadUtil.getNormalizedQuantity(
                        partialFill.getSpread(), partialFill.getLegs()));

                    quantity -= partialFill.getQuantity();
                    if (TosMath.isZero(quantity)) {
                        partialFill.setOrderStatus(OrderStatus.FILLED);
                    } else {
                        partialFill.setOrderStatus(OrderStatus.WORKING);
                    }
                    partialFill.setOrderWorkingQuantity(quantity);

                    executions.add(partialFill);
                }
            }
        }

        return executions.toArray(new ExecutionData[0]);
    }

    /**
     * Takes ratio times the full quantity, rounds toward zero, then rounds up to a whole number of
     * steps. E.g. full 10, ratio 0.3, step 2: partial 3, and 3/2 is 1 with remainder 1, so the
     * count is 2, which is 4 units. A count that reaches the full quantity, as with ratio 1.0,
     * returns 0. A negative quantity pairs with a negative step, so the count stays positive.
     */
    private static int getStepCount(double fullQuantity, double ratio, int quantityStep) {
        int partialQuantity = (int) (fullQuantity > 0 ?
            Math.floor(fullQuantity * ratio) :
            Math.ceil(fullQuantity * ratio));

        int count = partialQuantity / quantityStep;
        count = partialQuantity - quantityStep * count == 0 ? count : count + 1;
        return quantityStep * count == fullQuantity ? 0 : count;
    }

    /**
     * Euclid by repeated remainder on the larger magnitude; once one side is zero, a+b is the
     * other side, returned as a magnitude. E.g. (-4, -6): b becomes -2, then a becomes 0, giving
     * 2. gcd(0, 0) is 0.
     */
    public static int getGCD(int a, int b) {
        while (a != 0 && b != 0) {
            if(Math.abs(a) >= Math.abs(b)) {
                a %= b;
            } else {
                b %= a;
            }
        }
        return Math.abs(a + b);
    }

    /**
     * Non-negative because of the outer abs, e.g. (1, -2) gives 2.
     */
    public static int getLCM(int a, int b) {
        return Math.abs(a * b / getGCD(a, b));
    }

    @Override
    public String toString() {
        return "ExecutionPrescription{" +
            "items=" + Arrays.toString(items) +
            '}';
    }

    /**
     * Builds the smallest whole-number step per leg that keeps the legs' ratio. Each leg is
     * reduced against leg 0 by their GCD, the leg-0 parts are brought to a common LCM, and each
     * step is scaled to match. E.g. legs {2, 3} give steps {1, 3} and leg-0 parts {1, 2}; LCM 2
     * scales them to {2, 3}. Quantities are truncated to int first.
     */
    private int[] getQuantityStepArray(ExecutionData data) {
        List<ExecutionLeg> executionLegs = data.getLegs();
        if (executionLegs.isEmpty()) {
            return new int[0];
        }

        int q0 = (int) executionLegs.get(0).getQuantity();
        int[] quantityStepArray = new int[executionLegs.size()];
        int[] q0StepArray = new int[executionLegs.size()];

        int counter = 0;
        for (ExecutionLeg leg : executionLegs) {
            int legQuantity = (int) leg.getQuantity();
            int gcd = getGCD(q0, legQuantity);
            quantityStepArray[counter] = legQuantity / gcd;
            q0StepArray[counter] = q0 / gcd;
            counter++;
        }

        // The LCM is non-negative, so a negative first leg negates it, giving each step the sign
        // of its leg, e.g. legs {-4, -6} give steps {-2, -3}.
        int q0QuantityStep = q0 > 0 ? getQ0QuantityStep(q0StepArray) : -getQ0QuantityStep(q0StepArray);
        for (int i = 0; i < counter; i++) {
            // The division is exact because the LCM is a multiple of every leg-0 part.
            quantityStepArray[i] *= q0QuantityStep / q0StepArray[i];
        }

        return quantityStepArray;
    }

    private int getQ0QuantityStep(int[] q0StepArray) {
        int quantityStep = 1;
        for (Integer step : q0StepArray) {
            quantityStep = getLCM(quantityStep, step);
        }

        return quantityStep;
    }

    /**
     * For a non-final fill, the ratio scales the master's first-leg quantity. It is ignored for
     * the last item and for REJECT.
     */
    public static class Item {
        private final double ratio;
        private final Action action;

        public Item(double ratio, Action action) {
            this.ratio = ratio;
            this.action = action;
        }

        public Action getAction() {
            return action;
        }

        public double getRatio() {
            return ratio;
        }

        @Override
        public String toString() {
            return "Item{" +
                "ratio=" + ratio +
                ", action=" + action +
                '}';
        }
    }

    public enum Action {
        FILL,
        WORKING,
        REJECT
    }
}
