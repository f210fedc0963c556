/*
 * Turns a reactivation context into a result of deferred activities and next activation times.
 */
package com.fenvetro.tos.orders.reactivator;

public interface ReactivationHandler {
    ReactivationResult process(ReactivationContext context);
}
