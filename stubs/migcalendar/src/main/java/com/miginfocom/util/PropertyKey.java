// Stand-in for MiG Calendar (com.miginfocom.util), the outside calendar component library that no
// registry serves. Helper of the stand-in: the type of shape attribute and template keys.
package com.miginfocom.util;

import java.io.Serializable;

/**
 * A named key, compared by identity.
 */
public final class PropertyKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;

    public PropertyKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
