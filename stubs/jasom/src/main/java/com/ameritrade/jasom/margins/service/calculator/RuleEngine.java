// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.calculator;

import java.io.Serializable;

/**
 * The market rates a calculation priced options with.
 */
public class RuleEngine implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double interestRate;

    public RuleEngine(double interestRate) {
        this.interestRate = interestRate;
    }

    public double getInterestRate() {
        return interestRate;
    }
}
