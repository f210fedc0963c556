// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.io.Serializable;
import java.util.Objects;

/**
 * A currency of forex pairs. Currencies are equal when their codes are.
 */
public class Currency implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String cusip;
    private final String currencyCode;
    private final String description;
    private final boolean tradable;
    private boolean major;

    public Currency(String cusip, String currencyCode, String description, boolean tradable) {
        this.cusip = cusip;
        this.currencyCode = currencyCode;
        this.description = description;
        this.tradable = tradable;
    }

    public String getCusip() {
        return cusip;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public boolean isTradable() {
        return tradable;
    }

    public boolean isMajor() {
        return major;
    }

    public void setMajor(boolean major) {
        this.major = major;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Currency && Objects.equals(currencyCode, ((Currency) o).currencyCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(currencyCode);
    }

    @Override
    public String toString() {
        return currencyCode;
    }
}
