/*
 * Marks a table row as an aggregate and, separately, as a subtotal.
 */
package com.fenvetro.tos.ui.user.pstate;

public interface AggregatedEntity {
    boolean isAggregate();
    boolean isSubtotal();
}
