/*
 * Deferred reactivation step; ReactivationResult.execute ORs the returned booleans into its
 * changed flag.
 */
package com.fenvetro.tos.orders.reactivator;

@FunctionalInterface
public interface ReactivationActivity {
    boolean execute(PlaceNewOrdersDependency placeNewOrdersDependency,
                    OrderReactivator reactivator);
}
