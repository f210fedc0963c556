package com.fenvetro.tos.thinkscript;

/**
 * Class to use within SingleHistory contexts. Currently behaves exactly like FastValueHolder.
 */
public class FastValueHolderSH extends FastValueHolder {

    /**
     * Must be given an initial value; unlike FastValueHolder there is no NaN default constructor.
     */
    public FastValueHolderSH(double initialValue) {
        super(initialValue);
    }
}
