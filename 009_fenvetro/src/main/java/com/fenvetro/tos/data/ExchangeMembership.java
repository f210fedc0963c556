/*
 * Pairs an exchange with a membership type, both mutable and both allowed to be null. Equality and
 * hash code use both fields, so an instance works as a set or map key only while it is left
 * unchanged. The static getType finds the type recorded for one exchange in an array and falls
 * back to CUSTOMER.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Exchange;

import java.io.Serializable;

public class ExchangeMembership implements Serializable {

    private static final long serialVersionUID = 1655361272479477075L;

    private ExchangeMembershipType exchangeMembershipType;
    private Exchange exchange;

    public ExchangeMembership(ExchangeMembershipType exchangeMembershipType, Exchange exchange) {
        this.exchangeMembershipType = exchangeMembershipType;
        this.exchange = exchange;
    }

    public ExchangeMembership(ExchangeMembership exchangeMembership) {
        this.exchangeMembershipType = exchangeMembership.exchangeMembershipType;
        this.exchange = exchangeMembership.exchange;
    }

    public ExchangeMembershipType getMembershipType() {
        return exchangeMembershipType;
    }

    public void setMembershipType(ExchangeMembershipType exchangeMembershipType) {
        this.exchangeMembershipType = exchangeMembershipType;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExchangeMembership)) return false;

        ExchangeMembership that = (ExchangeMembership) o;

        // Exchanges are compared with null-safe equals, while the membership types are compared
        // with != (by identity).
        if (exchange != null ? !exchange.equals(that.exchange) : that.exchange != null) return false;
        //noinspection RedundantIfStatement
        if (exchangeMembershipType != that.exchangeMembershipType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes both fields with multiplier 31 and treats null as 0, using the same fields that
        // equals compares.
        int result = exchangeMembershipType != null ? exchangeMembershipType.hashCode() : 0;
        result = 31 * result + (exchange != null ? exchange.hashCode() : 0);
        return result;
    }

    /**
     * Returns the type of the first membership whose exchange is identical (==) to the given one.
     * A null array, an empty array or no match each yield CUSTOMER. Elements must be non-null,
     * because getExchange is called on each one until a match is found.
     */
    public static ExchangeMembershipType getType(ExchangeMembership[] memberships, Exchange exchange) {
        if (memberships != null) {
            for (ExchangeMembership exchangeMembership : memberships) {
                if (exchangeMembership.getExchange() == exchange) {
                    return exchangeMembership.getMembershipType();
                }
            }
        }
        return ExchangeMembershipType.CUSTOMER;
    }

    @Override
    public String toString() {
        return "ExchangeMembership{" +
                "exchangeMembershipType=" + exchangeMembershipType +
                ", exchange=" + exchange +
                '}';
    }
}
