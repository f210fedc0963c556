/*
 * Contract for order-validation checks that return the warnings, possibly none, raised by a batch
 * of orders.
 */
package com.fenvetro.tos.math.validation.impl.warnings;

import com.fenvetro.tos.math.validation.OrderWarning;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;

import java.util.Set;

public interface WarningRule {

	Set<OrderWarning> findWarnings(OrderValidationContext context);
}
