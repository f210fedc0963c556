package com.fenvetro.tos.data.forex.billing;

import java.io.Serializable;

/**
 * Parameters of an {@link NgOmsForexBilling} for a particular symbol or pattern.
 */
public class NgOmsForexBillingParameters implements Serializable {
    private static final long serialVersionUID = 1L;
}
