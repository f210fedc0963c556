package com.fenvetro.security.auth.permissions;

import java.io.Serializable;

/**
 * A permission whose name is fixed when it is made; two permissions of one class with the same
 * name are equal.
 */
public abstract class AbstractPermission implements Permission, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;

    protected AbstractPermission(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && name.equals(((AbstractPermission) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
