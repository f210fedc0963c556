// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * A mutual fund.
 */
public class MutualFund extends DeliverableSecurity {
    private static final long serialVersionUID = 1L;
}
