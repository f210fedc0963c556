package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * Represents NG OMS account security exchange, and type of membership.
 * Name of exchange is represented as NG OMS specific exchange code.
 */
public class NgOmsExchangeMembershipData implements Serializable {
    private static final long serialVersionUID = 396527603190347715L;

    /**
     * Both fields feed equals and hashCode. Changing them while the object sits in a hash-based
     * collection makes it unfindable there.
     */
    private String ngOmsExchangeCode;
    private ExchangeMembershipType type;

    public NgOmsExchangeMembershipData(String ngOmsExchangeCode, ExchangeMembershipType type) {
        this.ngOmsExchangeCode = ngOmsExchangeCode;
        this.type = type;
    }

    /**
     * Copies the field values only. Both fields may be null.
     */
    public NgOmsExchangeMembershipData(NgOmsExchangeMembershipData another) {
        this(another.getNgOmsExchangeCode(), another.getType());
    }

    /**
     * Returns NG OMS exchange code.
     */
    public String getNgOmsExchangeCode() {
        return ngOmsExchangeCode;
    }

    /**
     * Sets NG OMS exchange code.
     */
    public void setNgOmsExchangeCode(String ngOmsExchangeCode) {
        this.ngOmsExchangeCode = ngOmsExchangeCode;
    }

    /**
     * Returns type of exchange membership.
     */
    public ExchangeMembershipType getType() {
        return type;
    }

    /**
     * Sets type of exchange membership.
     */
    public void setType(ExchangeMembershipType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires the exact same class, so a subclass instance is never equal to a base instance.
        if (o == null || getClass() != o.getClass())
            return false;
        NgOmsExchangeMembershipData that = (NgOmsExchangeMembershipData)o;
        // Null codes compare equal to each other. The type is compared by identity.
        return Objects.equals(ngOmsExchangeCode, that.ngOmsExchangeCode) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ngOmsExchangeCode, type);
    }

    @Override
    public String toString() {
        return "NgOmsExchangeMembershipData{" + "ngOmsExchangeCode='" + ngOmsExchangeCode + '\'' + ", type=" + type +
            '}';
    }
}
