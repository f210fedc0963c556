/*
 * Any function from an AbstractBalanceAdjustment to a boxed Double fits this type, lambdas
 * included.
 */
package com.fenvetro.tos.data;

import java.util.function.Function;

public interface AdjustmentCostProvider extends Function<AbstractBalanceAdjustment, Double> {
}
