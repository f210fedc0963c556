// Stand-in for com.insightguru.ameritrade.impl.IdentifierImpl of the outside valuation model
// library, which no registry serves.
package com.insightguru.ameritrade.impl;

import com.insightguru.ameritrade.Identifier;

/**
 * An identifier given by its code in the service's answer.
 */
public final class IdentifierImpl implements Identifier {

    private final String code;

    public IdentifierImpl(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IdentifierImpl && ((IdentifierImpl) o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }
}
