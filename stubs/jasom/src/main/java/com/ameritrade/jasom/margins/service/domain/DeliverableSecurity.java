// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * A security that can be delivered on exercise of an option.
 */
public abstract class DeliverableSecurity extends Security {
    private static final long serialVersionUID = 1L;
}
