package com.fenvetro.security.auth.permissions;

/**
 * A key-value rule; two rules of one class with the same key and value are equal.
 */
public abstract class AbstractRule implements KeyValueRule {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getKey().equals(((AbstractRule) o).getKey())
            && getValue().equals(((AbstractRule) o).getValue());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode() * 31 + getValue().hashCode();
    }

    @Override
    public String toString() {
        return getKey() + "=" + getValue();
    }
}
