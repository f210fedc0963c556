// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * An option on a futures contract.
 */
public class FuturesOption extends AbstractOption<Futures> {
    private static final long serialVersionUID = 1L;
}
